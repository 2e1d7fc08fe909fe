/*
 * Base holder for the code and message each server response carries, read and written through
 * plain accessors.
 */
package com.lanrenia.sdk.n;

public abstract class BaseResponse{
	private int code; // response code
	private String msg; // message
	
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
	
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
