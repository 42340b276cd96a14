/*
 * Runnable that forwards run to its ITimeTask; setITimeTask must be called before it runs, or run
 * throws NullPointerException.
 */
package com.dranefen.doctor.android.getui;

class MsgTask implements Runnable
{
	private ITimeTask iTimeTask;

	public MsgTask()
	{
		super();
	}

	public void setITimeTask(ITimeTask task)
	{
		this.iTimeTask = task;
	}

	@Override
	public void run()
	{
		iTimeTask.onRun();
	}
}
