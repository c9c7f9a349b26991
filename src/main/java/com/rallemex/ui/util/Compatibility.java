package com.rallemex.ui.util;

import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class Compatibility
{
	/**
	 * Gives the form heading the toolkit's title bar look.
	 */
	public static void decorateFormHeading(FormToolkit toolkit, Form form)
	{
		toolkit.decorateFormHeading(form);
	}
}
