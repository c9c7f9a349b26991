package com.rallemex.ui.part;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;

/**
 * A control with the title and image under which a PartForm shows it.
 */
public class PartAdapter
{
	final Control control;
	final String title;
	final Image image;

	public PartAdapter(Control control, String title, Image image)
	{
		this.control = control;
		this.title = title;
		this.image = image;
	}
}
