/*
 * Writes debug-only log lines to Android's Log at five levels, each with one overload that tags by
 * the caller's source file name and one that takes an explicit tag. Every public logging method
 * returns at once unless setDebug(true) was called. Otherwise it captures a stack trace, records
 * the caller in the static fields through getMethodNames, formats the message with
 * MessageFormatter.arrayFormat and prefixes it in createLog. The caller fields are shared statics
 * overwritten on each call, so getMethodNames must run before createLog reads them.
 */
package com.melvelia.mposbasesdk.utils;

import android.util.Log;

/**
 * LogUtils
 *
 * LogUtils.info("err:{}", "err_msg");
 *
 */
public class LogUtils {
	/**isDebuggable*/
	static boolean isDebugTAG = false;
	/**
	 * Set by getMethodNames. className holds the caller's source file name rather than a class
	 * name and is also the default tag; methodName is recorded but not read anywhere here.
	 */
	static String className;
	static String methodName;
	static int lineNumber;
	
	public static void setDebug(boolean debugTAG){
		isDebugTAG = debugTAG;
	}

	public static boolean isDebuggable() {
		return isDebugTAG;
	}

	private LogUtils() {
	}

	/** Prefixes the message with the caller's file, line and thread name. */
	private static String createLog(String log) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("["); 
		buffer.append(className);
		buffer.append(":");
		buffer.append(lineNumber);
		buffer.append("::"+Thread.currentThread().getName());
		buffer.append("] - ");
		buffer.append(log);
		return buffer.toString();
	}

	/** Records the caller's file, method and line from the stack trace. */
	private static void getMethodNames(StackTraceElement[] sElements) {
		// The Throwable is created inside the public logging method, so element 0 is that method
		// and element 1 is its caller; calling this through any extra helper layer would shift the
		// index and report the wrong frame.
		className = sElements[1].getFileName();
		methodName = sElements[1].getMethodName();
		lineNumber = sElements[1].getLineNumber();
	}

	public static void error(String format, Object... arguments) {
		if (!isDebuggable())
			return;
		// The Throwable is only built after the debug check, so disabled logging costs no stack
		// walk.
		getMethodNames(new Throwable().getStackTrace());
		Log.e(className, createLog(MessageFormatter.arrayFormat(format, arguments)));
	}
	public static void error(String tag, String format, Object... arguments) {
        if (!isDebuggable())
            return;
        getMethodNames(new Throwable().getStackTrace());
        Log.e(tag, createLog(MessageFormatter.arrayFormat(format, arguments)));
    }
	
	public static void warn(String format, Object... arguments) {
		if (!isDebuggable())
			return;
		getMethodNames(new Throwable().getStackTrace());
		Log.w(className, createLog(MessageFormatter.arrayFormat(format, arguments)));
	}
	public static void warn(String tag, String format, Object... arguments) {
        if (!isDebuggable())
            return;
        getMethodNames(new Throwable().getStackTrace());
        Log.w(tag, createLog(MessageFormatter.arrayFormat(format, arguments)));
    }

	public static void info(String format, Object... arguments) {
		if (!isDebuggable())
			return;
		getMethodNames(new Throwable().getStackTrace());
		Log.i(className, createLog( MessageFormatter.arrayFormat(format, arguments)));
	}
	public static void info(String tag, String format, Object... arguments) {
		if (!isDebuggable())
			return;
		getMethodNames(new Throwable().getStackTrace());
		Log.i(tag, createLog( MessageFormatter.arrayFormat(format, arguments)));
	}

	public static void debug(String format, Object... arguments) {
		if (!isDebuggable())
			return;
		getMethodNames(new Throwable().getStackTrace());
		Log.d(className, createLog(MessageFormatter.arrayFormat(format, arguments)));
	}
	public static void debug(String tag,String format, Object... arguments) {
		if (!isDebuggable())
			return;
		getMethodNames(new Throwable().getStackTrace());
		Log.d(tag, createLog(MessageFormatter.arrayFormat(format, arguments)));
	}

	public static void trace(String format, Object... arguments) {
		if (!isDebuggable())
			return;
		getMethodNames(new Throwable().getStackTrace());
		Log.v(className, createLog(MessageFormatter.arrayFormat(format, arguments)));
	}
	public static void trace(String tag,String format, Object... arguments) {
		if (!isDebuggable())
			return;
		getMethodNames(new Throwable().getStackTrace());
		Log.v(tag, createLog(MessageFormatter.arrayFormat(format, arguments)));
	}

}
