/*
 * Lets activities hosted inside a MainActivity navigate without leaving it. Starting another
 * SubActivity asks the parent to switch to it, and finishing asks the parent to remove the current
 * one. Results are delivered by calling handleActivityResult on the parent's last activity.
 * Outside a MainActivity every call falls back to normal Activity behaviour.
 */
package com.landalio.voice_assistant.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class SubActivity extends Activity
{
	/**
	 * Static, so one request code is shared by all SubActivity instances. The latest
	 * startActivityForResult inside a MainActivity overwrites it, and setRes reports it.
	 */
	private static int reqCode;
	
	public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);
	
	public void setReqCode(int code)
	{
		reqCode = code;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	private Class<?> getTargetClass(Intent intent)
	{
		// Stays null for an implicit intent with no component, or when the named class cannot be
		// loaded, so callers then start the activity the normal way.
		Class<?> clazz = null;
		try
		{
			if (intent.getComponent() != null)
			{
				clazz = Class.forName(intent.getComponent().getClassName());
			}
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		return clazz;
	}
	
	@Override
	public void startActivity(Intent intent)
	{
		Class<?> clazz = getTargetClass(intent);
		if (clazz != null && SubActivity.class.isAssignableFrom(clazz))
		{
			if (getParent() instanceof MainActivity)
			{
				((MainActivity)getParent()).switchActivity(clazz, intent);
			}
			else
			{
				super.startActivity(intent);
			}
		}
		else
		{
			super.startActivity(intent);
		}
	}
	
	@Override
	public void finish()
	{
		if (getParent() instanceof MainActivity)
		{
			((MainActivity)getParent()).deleteActivity();
		}
		else
		{
			super.finish();
		}
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		Class<?> clazz = getTargetClass(intent);
		if (clazz != null && SubActivity.class.isAssignableFrom(clazz))
		{
			if (getParent() instanceof MainActivity)
			{
				reqCode = requestCode;
				((MainActivity)getParent()).switchActivity(clazz, intent);
			}
			else
			{
				super.startActivityForResult(intent, requestCode);
			}
		}
		else
		{
			super.startActivityForResult(intent, requestCode);
		}
	}
	
	/**
	 * Results go only to the parent's last activity, and only when that activity is a SubActivity;
	 * otherwise, or outside a MainActivity, they are dropped.
	 */
	public void setRes(int resultCode, Intent data)
	{
		if (getParent() instanceof MainActivity)
		{
			Activity lastActivity = ((MainActivity)getParent()).getLastActivity();
			if (lastActivity instanceof SubActivity)
			{
				((SubActivity)lastActivity).handleActivityResult(reqCode, resultCode, data);
			}
		}
	}
	
	public void setRes(int resultCode)
	{
		if (getParent() instanceof MainActivity)
		{
			Activity lastActivity = ((MainActivity)getParent()).getLastActivity();
			if (lastActivity instanceof SubActivity)
			{
				((SubActivity)lastActivity).handleActivityResult(reqCode, resultCode, null);
			}
		}
	}
}
