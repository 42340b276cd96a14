/*
 * Serializable entity that pairs an integer VALUE, starting at 0, with an INFO string, starting as
 * null, each with a plain getter and setter.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

/**
 * 肾友圈代表点数的实体类(这个是用来区别个个小块的班布区的,同时也可作为我自己的排序作用)
 * 
 */
public class KidneyPoint extends Entity implements Serializable{
//	这个也是个排序
	private Integer VALUE=0;
//	来袭，用来区分点
	private String INFO=null;
	public Integer getVALUE() {
		return VALUE;
	}
	public void setVALUE(Integer vALUE) {
		VALUE = vALUE;
	}
	public String getINFO() {
		return INFO;
	}
	public void setINFO(String iNFO) {
		INFO = iNFO;
	}
	
}
