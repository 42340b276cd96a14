package com.dranefen.doctor.android.getui;

import java.util.List;

/**
 * Receives messages in groups; a single message arrives as a one-element list.
 */
interface ConsumeMsgListener<T>
{
	/**
	 * 消费消息类
	 * 
	 * @param msgList
	 *            批量消息
	 */
	void OnConsumeMsg(List<T> msgList);
}
