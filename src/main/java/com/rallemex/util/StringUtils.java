package com.rallemex.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Parsing helpers for attribute values read from a theme file.
 */
public class StringUtils
{
	/**
	 * True only for "true", in any case.
	 */
	public static boolean toBoolean(String str)
	{
		return Boolean.parseBoolean(str);
	}

	/**
	 * A missing or empty value gives def.
	 */
	public static boolean toBoolean(String str, boolean def)
	{
		return isEmpty(str) ? def : toBoolean(str.trim());
	}

	/**
	 * A missing value, or one that is not a whole number, gives def.
	 */
	public static int toInt(String str, int def)
	{
		if(isEmpty(str))
			return def;
		
		try
		{
			return Integer.parseInt(str.trim());
		}
		catch(NumberFormatException e)
		{
			return def;
		}
	}

	public static boolean isEmpty(String str)
	{
		return str == null || str.length() == 0;
	}

	/**
	 * Splits on every separator, leaving out empty parts, so "grid//sort.gif" gives "grid" and
	 * "sort.gif".
	 */
	public static String[] split(String str, char separator)
	{
		List parts = new ArrayList();
		
		int start = 0;
		
		for(int i = 0; i <= str.length(); i++)
		{
			if(i == str.length() || str.charAt(i) == separator)
			{
				if(i > start)
					parts.add(str.substring(start, i));
				
				start = i + 1;
			}
		}
		
		return (String[]) parts.toArray(new String[parts.size()]);
	}
}
