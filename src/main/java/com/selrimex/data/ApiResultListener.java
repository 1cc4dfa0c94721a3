package com.selrimex.data;

import com.selrimex.net.BaseResponse;

/**
 * API返回结果
 * T - 返回结果对象
 */
public interface ApiResultListener<T extends BaseResponse> {
	
	/**
	 * 返回结果
	 * @param result 返回JSON数据结果映射成的对象
	 * @param isAccessServer 是否访问了服务器
	 */
	public void onResult(T result, boolean isAccessServer);
}
