package com.selrimex;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
