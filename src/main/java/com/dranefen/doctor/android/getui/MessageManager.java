/*
 * Groups bursts of messages and hands them to a ConsumeMsgListener. AddMsg measures the gap since
 * the previous message: a gap under INTERVAL buffers the message, a larger gap delivers it at once
 * on the caller's thread. Each AddMsg also schedules a MsgTask one second ahead, whose onRun
 * passes the whole buffer to the listener on the executor thread and clears it. Without a listener
 * single messages are dropped and buffered ones wait.
 */
package com.dranefen.doctor.android.getui;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 消息管理类，提供接口方法，消费消息。 <br/>
 * <b> 可用于处理瞬时间批量消息,固定频率处理一批消息（默认两秒) </b>
 * 
 * @param <T>
 *            消息
 */
public class MessageManager<T> implements ITimeTask
{

	private ConsumeMsgListener mConsumeMsgListener;

	/*
	 * 开始进入批量消息的时间
	 */
	private long beginDate = 0;
	private ScheduledThreadPoolExecutor stpe = null;
	private List<T> batchMsgList = null;
	private int index = 0;
	private int waitTime = 1;
	private static long INTERVAL;

	public MessageManager()
	{
		super();
		this.Init();
	}

	private void Init()
	{
		// INTERVAL is static, so every new instance resets the shared value to 2000 ms.
		INTERVAL = 2000L;
		batchMsgList = new ArrayList<T>();
		stpe = new ScheduledThreadPoolExecutor(1);
		stpe.setKeepAliveTime(INTERVAL, TimeUnit.MILLISECONDS);
		stpe.allowCoreThreadTimeOut(true);
	}

	public void setmConsumeMsgListener(ConsumeMsgListener mConsumeMsgListener)
	{
		this.mConsumeMsgListener = mConsumeMsgListener;
	}

	public void AddMsg(T newMsg)
	{
		// 如果时间间隔太小，即认为是批量消息。过多消息，走的特殊通道。称之为消费者线程。
		long inerval = CalInterval();
		index++;
		MsgTask task = new MsgTask();
		task.setITimeTask(this);
		stpe.schedule(task, waitTime, TimeUnit.SECONDS);
		beginDate = System.currentTimeMillis();
		// Example: a first message at t=0 has gap 0 and is buffered; a second at t=0.5s is
		// buffered too; the run at t=1s flushes both; a third at t=4s has a 3.5s gap and goes
		// straight to the listener.
		if (inerval < INTERVAL)
		{
			// 可进来暂存
			synchronized (batchMsgList)
			{
				batchMsgList.add(newMsg);
			}
		} else
		{
			// 间隔足够大，可以单独处理。
			OnConsumeSingleMsg(newMsg);
		}
	}

	/**
	 * 计算时间间隔
	 * 
	 * @return
	 */
	private long CalInterval()
	{
		long elapse = 0;
		if (beginDate != 0)
		{
			elapse = System.currentTimeMillis() - beginDate;
		} else
			elapse = 0;
		return elapse;
	}

	private void OnConsumeSingleMsg(T msg)
	{
		// 没有监听器
		if (null == mConsumeMsgListener)
		{
			return;
		}
		// 有监听器
		else
		{
			ArrayList<T> tempList = new ArrayList<T>();
			tempList.add(msg);
			mConsumeMsgListener.OnConsumeMsg(tempList);
		}
	}

	@Override
	public void onRun()
	{
		if (batchMsgList.size() > 0 && mConsumeMsgListener != null)
		{
			synchronized (batchMsgList)
			{
				// The listener gets the live list, which is cleared as soon as the callback
				// returns, so it must copy anything it keeps.
				mConsumeMsgListener.OnConsumeMsg(batchMsgList);
				batchMsgList.clear();
			}
		}
	}
}
