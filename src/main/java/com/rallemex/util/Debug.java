package com.rallemex.util;

/**
 * Development checks and messages, written to standard error.
 */
public class Debug
{
	/**
	 * Throws an IllegalStateException with the message when the condition fails.
	 */
	public static void assertTrue(boolean condition, String message)
	{
		if(!condition)
			throw new IllegalStateException(message);
	}

	public static void warn(Throwable e)
	{
		System.err.println("WARNING: " + e);
	}

	public static void debug(Throwable e)
	{
		e.printStackTrace();
	}
}
