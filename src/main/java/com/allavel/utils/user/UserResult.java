/*
 * Carries an integer result code and a message string, set through the two-argument constructor or
 * the setters; the constants give named code values, with -1 for an invalid key and 0 for an
 * unknown failure.
 */
package com.allavel.utils.user;

public class UserResult {
	public static final int  RESULT_UNKNOW_FAILED = 0;
	public static final int  RESULT_SUCCESS = 1;
	public static final int  RESULT_FAILED = 2;
	public static final int  RESULT_INVALIDKEY = -1;
	public static final int  RESULT_USER_NOT_EXIST = 3;
	public static final int  RESULT_SHARE_BIND_EXIST = 4;
	public static final int  REGISTER_USER_FAILED = 5;
	public static final int  RESULT_USER_EXIST = 6;
	public static final int  REGISTER_USER_SUCCESS = 7;	
	
	
	private int resultcode;
	private String msg;
	
	/**
	 * Leaves resultcode at 0, equal to RESULT_UNKNOW_FAILED, and msg null.
	 */
	public UserResult(){}
	
	public UserResult(int resultcode,String msg){
		this.resultcode = resultcode;
		this.msg = msg;
	}
	
	public int getResultcode() {
		return resultcode;
	}
	public void setResultcode(int resultcode) {
		this.resultcode = resultcode;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	
}
