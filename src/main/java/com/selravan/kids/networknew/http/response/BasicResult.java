package com.selravan.kids.networknew.http.response;

public class BasicResult {

	public static final int CODE_OK = 0;//返回正确 
	public int code = -1;//返回状态码 非正常返回为-1 
	public String desc;//错误信息 
	public static final int CODE_OUT_LIMITED = 600;//返回错误码

}
