package com.selrimex.data;

/**
 * 所有API接口的基类。
 */
public abstract class ApiBase {

}
