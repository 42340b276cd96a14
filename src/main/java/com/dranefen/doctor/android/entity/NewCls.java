package com.dranefen.doctor.android.entity;

import java.io.Serializable;

/**
 * 新分类
 * 
 */
public class NewCls extends CheckModel implements Serializable{

}
