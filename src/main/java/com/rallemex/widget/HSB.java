package com.rallemex.widget;

import java.awt.Color;

/**
 * A colour given as hue in degrees, with saturation and brightness in 0..1.
 */
public class HSB
{
	private final double hue, saturation, brightness;

	public HSB(double hue, double saturation, double brightness)
	{
		this.hue = hue;
		this.saturation = saturation;
		this.brightness = brightness;
	}

	/**
	 * The colour as 0xRRGGBB.
	 */
	public int rgb()
	{
		return Color.HSBtoRGB((float) (hue / 360), (float) saturation, (float) brightness) & 0xFFFFFF;
	}
}
