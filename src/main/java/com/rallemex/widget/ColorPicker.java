package com.rallemex.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Shows its colour as a swatch. A click opens the colour dialog; a picked colour is kept, shown
 * and announced to the SWT.Modify listeners.
 */
public class ColorPicker extends Canvas
{
	private RGB rgb = new RGB(255, 255, 255);

	public ColorPicker(Composite parent, int style)
	{
		super(parent, style);

		Listener listener = new Listener() {
			public void handleEvent(Event event)
			{
				if (event.type == SWT.Paint) {
					onPaint(event.gc);
				}
				else if (event.button == 1) {
					pick();
				}
			}
		};
		addListener(SWT.Paint, listener);
		addListener(SWT.MouseUp, listener);
	}

	public RGB getRGB()
	{
		return rgb;
	}

	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		return new Point(wHint == SWT.DEFAULT ? 32 : wHint, hHint == SWT.DEFAULT ? 16 : hHint);
	}

	protected void pick()
	{
		ColorDialog dialog = new ColorDialog(getShell());
		dialog.setRGB(rgb);
		RGB picked = dialog.open();
		if (picked != null) {
			rgb = picked;
			redraw();
			notifyListeners(SWT.Modify, new Event());
		}
	}

	protected void onPaint(GC gc)
	{
		Rectangle rect = getClientArea();
		Color color = new Color(getDisplay(), rgb);
		gc.setBackground(color);
		gc.fillRectangle(rect);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
		gc.drawRectangle(rect.x, rect.y, rect.width - 1, rect.height - 1);
		color.dispose();
	}
}
