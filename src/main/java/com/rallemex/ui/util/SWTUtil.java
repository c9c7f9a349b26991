package com.rallemex.ui.util;

import org.eclipse.swt.widgets.Table;

public class SWTUtil
{
	/**
	 * The pixel height that shows the given number of rows, with the header when it is visible.
	 */
	public static int getTableHeightHint(Table table, int rows)
	{
		int height = table.getItemHeight() * rows + 2 * table.getBorderWidth();
		if (table.getHeaderVisible()) {
			height += table.getHeaderHeight();
		}
		return height;
	}
}
