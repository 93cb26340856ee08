/*
 * Provides one shared instance whose methods return strings implemented in native code.
 */
package com.solsadex.junon.impl;

public class JunonProfileImpl
{
	private static class LazyHolder //lazy initialization singleton
	{
		/**
		 * Created on the first getInstance call, when the JVM initializes this holder class once,
		 * so no locking is needed.
		 */
		private final static JunonProfileImpl INSTANCE = new JunonProfileImpl();
	}

	public static JunonProfileImpl getInstance()
	{
		return LazyHolder.INSTANCE;
	}

	private JunonProfileImpl() 
	{
	}
	
	/**
	 * Each call throws UnsatisfiedLinkError unless a native implementation has been linked.
	 */
	public native String getAdaApplication();
	public native String getAppDataPath();
	public native String getLocalAppDataPath();
	public native String getTmpPath();
	public native String getLogPath();
}
