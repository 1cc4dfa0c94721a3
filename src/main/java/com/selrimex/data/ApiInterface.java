package com.selrimex.data;

/**
 * 所有API接口的基类。
 *
 * 
 */
public interface ApiInterface {

	/**
	 * 执行获取数据的动作
	 */
	public void exec();
	
}
