/*
 * Callback run by MsgTask when its scheduled delay ends; MessageManager implements it.
 */
package com.dranefen.doctor.android.getui;

interface ITimeTask
{
	void onRun();
}
