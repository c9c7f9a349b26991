package com.rallemex.widget;

import org.eclipse.swt.widgets.Event;

public class UIUtils
{
	public static boolean isLeftMouseButton(Event event)
	{
		return event.button == 1;
	}
}
