/*
 * Application subclass that starts the Baidu map SDK and JPush when the process starts, and holds
 * four flag and number fields reachable app-wide through getters and setters.
 */
package com.evmenex.showbaby;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;

public class MyApplication extends Application
{
	/**
	 * These fields live only in memory and reset to defaults whenever the process restarts.
	 */
	private boolean isxuanz = false;
	private int ang = 0;
	private boolean isinput = false, istwo = false;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Baidu map SDK must be initialized before any map view is created, so it is done here.
		SDKInitializer.initialize(getApplicationContext());
		JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
		JPushInterface.init(this);     		// 初始化 JPush
	}

	public boolean isIsxuanz()
	{
		return isxuanz;
	}
	public void setIsxuanz(boolean isxuanz)
	{
		this.isxuanz = isxuanz;
	}
	public int getAng()
	{
		return ang;
	}
	public void setAng(int ang)
	{
		this.ang = ang;
	}
	public boolean isIsinput()
	{
		return isinput;
	}
	public void setIsinput(boolean isinput)
	{
		this.isinput = isinput;
	}
	public boolean isIstwo()
	{
		return istwo;
	}
	public void setIstwo(boolean istwo)
	{
		this.istwo = istwo;
	}

}
