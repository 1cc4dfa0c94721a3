package com.selrimex.utils;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage, all under "/SelriMex" (next to the advert image cache,
 * "/SelriMex/advert/").
 */
public class Constant {

    /** Root of every file the app keeps: pictures, voices, drafts, recipes, download temp. */
    public static final File FILE_ROOT_DIR = new File(Environment.getExternalStorageDirectory(),
            "SelriMex");

    /** Photos taken with the camera or copied from the gallery. */
    public static final File FILE_PICTURE_DIR = new File(FILE_ROOT_DIR, "picture");

    /** Recorded step voices (MP3). */
    public static final File FILE_RECORD_DIR = new File(FILE_ROOT_DIR, "record");

    /** Drafts: one folder per draft id, plus the zip "<id>.zip" built for the upload. */
    public static final File FILE_DRAFT = new File(FILE_ROOT_DIR, "draft");

    /** Unpacked recipes: one folder per recipe id holding recipe.json and its media. */
    public static final File FILE_RECIPE_DIR = new File(FILE_ROOT_DIR, "recipe");

    /** The folder Recipe reads recipe.json from: the same as FILE_RECIPE_DIR. */
    public static final File RECIPE_DIR = FILE_RECIPE_DIR;

    /** Partly downloaded files, before they are unpacked. */
    public static final File FILE_DOWNLOAD_TEMP = new File(FILE_ROOT_DIR, "temp");
}
