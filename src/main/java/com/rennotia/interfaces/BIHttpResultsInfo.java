package com.rennotia.interfaces;

public interface BIHttpResultsInfo {
	
	/**
	 * 请求开始
	 */
	public void start();
	
	/**
	 * 请求成功，接收到数据
	 */
	public void success();
	
	/**
	 * 解析错误，数据格式错误，可能为服务器返回数据问题导致或xutils网络请求框架问题
	 */
	public void jSONException();
	
	/**
	 * 网络请求成功，获取到状态，参数为错误码和错误信息
	 * @param status
	 * @param msg
	 */
	public void getStatus(int status,CharSequence msg);
	
	/**
	 * 网络请求成功，有数据
	 * @param data
	 */
	public void getResult(String data);
	
	/**
	 * 网络请求成功，无数据
	 */
	public void getResultNoData();
	
	/**
	 * 网络请求错误，提示网络请求错误信息
	 */
	public void getError();
}
