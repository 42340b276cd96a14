/*
 * Wraps the Message text of a network reply; the constant MESSAGE holds the key name "Message".
 */
package com.dranefen.doctor.android.entity;

/**
 * 网络请求结果类：主要是返回对象中的MESSAGE参数
 * 
 */

public class NetResult extends Entity {

	public static final String MESSAGE = "Message";
	public String Message;

	
	public String getMessage(){
		return Message;
	}
	
	public void setMessage(String msg){
		this.Message = msg;
	}
}
