package com.dranefen.doctor.android.entity;

import com.dranefen.doctor.android.util.DateUtils;

/**
 * 客户端系统消息列表单条记录实体类
 * 
 * @ClassName: SystemInfoListItem
 * @Package com.dranefen.doctor.android.entity
 */
public class SystemInfoListItem extends Entity {
	/**
	 * 标题
	 */
	private String TITLE;
	/**
	 * 内容
	 */
	private String CONTENT;
	/**
	 * 消息时间(秒)
	 */
	private long CREATE_TIME;

	/**
	 * 获取标题
	 * 
	 * @return
	 */
	public String getTitle() {
		return this.TITLE;
	}

	/**
	 * 获取消息内容
	 * 
	 * @return
	 */
	public String getContent() {
		return this.CONTENT;
	}

	/**
	 * 获取日期
	 * 
	 * @return 格式化显示的日期(如2015-01-01)
	 */
	public String getDate() {
		// CREATE_TIME is in seconds, so it is scaled to milliseconds; for example 1420070400
		// becomes 1420070400000 before formatting as yyyy-MM-dd.
		return DateUtils.getTimeStr(CREATE_TIME * 1000, "yyyy-MM-dd");
	}

}
