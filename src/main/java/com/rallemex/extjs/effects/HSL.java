package com.rallemex.extjs.effects;

import org.eclipse.swt.graphics.RGB;

/**
 * A color as hue in degrees 0..360, with saturation and lightness in 0..1, converted to and from
 * SWT RGB.
 */
public class HSL {

  public static int clamp(double number) {
    int n = (int) (number + 0.5);
    return (n < 0) ? 0 : ((n > 255) ? 255 : n);
  }

  private double hue, saturation, lightness;

  /**
   * Hue is in sextants here and is wrapped by 6 only once, so it must lie in -6..12. Callers pass
   * -2..8. The value rises over 0..1, holds n2 over 1..3, falls over 3..4 and holds n1 after that.
   * For example, hue 0.5 with n1 0.2 and n2 0.8 gives 0.5.
   */
  private static double hsl(double n1, double n2, double hue) {
    double result;
    if (hue > 6.0) {
      hue -= 6.0;
    } else if (hue < 0.0) {
      hue += 6.0;
    }

    if (hue < 1.0) {
      result = (n1 + (n2 - n1) * hue);
    } else if (hue < 3.0) {
      result = n2;
    } else if (hue < 4.0) {
      result = (n1 + (n2 - n1) * (4.0 - hue));
    } else {
      result = n1;
    }

    return result;
  }

  public HSL() {
  }

  public HSL(RGB data) {
    setRGB(data.red, data.green, data.blue);
  }

  /**
   * Returns the hue attribute.
   *
   * @return  the hue in degrees.
   */
  public double getHue() {
    return hue;
  }

  /**
   * Sets the hue attribute.
   *
   * @param value  a <code>double</code> value of the hue, clamped to [0..360].
   */
  public void setHue(double value) {
    // 360 is kept, and toRGB turns it into the same color as 0.
    this.hue = (value >= 360.0) ? 360.0 : (value < 0) ? 0 : value;
  }

  /**
   * Sets the hue, saturation and lightness from an RGB value.
   *
   * @param value  a <code>RGB</code> value.
   */
  public void setRGB(RGB value) {
    setRGB(value.red, value.green, value.blue);
  }

  /**
   * Returns the saturation attribute.
   *
   * @return  the saturation.
   */
  public double getSaturation() {
    return saturation;
  }

  /**
   * Sets the saturation attribute.
   *
   * @param value  a <code>double</code> value of the saturation, clamped to [0..1].
   */
  public void setSaturation(double value) {
    this.saturation = (value > 1.0) ? 1.0 : (value < 0) ? 0 : value;
  }

  /**
   * Returns the lightness attribute.
   *
   * @return  the lightness.
   */
  public double getLightness() {
    return lightness;
  }

  /**
   * Sets the lightness attribute.
   *
   * @param value  a <code>double</code> value of the lightness, clamped to [0..1].
   */
  public void setLightness(double value) {
    this.lightness = (value > 1.0) ? 1.0 : (value < 0) ? 0 : value;
  }

  /**
   * Writes the current color into the given RGB.
   *
   * @param data  the RGB to receive the color.
   */
  public void toRGB(RGB data) {
    double p;
    double q;
    int r;
    int g;
    int b;

    // h degrees h[0..360]
    //s[0..1]

    // l [0..1]
    if (saturation == 0.0) {
      // For gray the value is truncated, not rounded, e.g. lightness 0.5 gives 127.
      r = g = b = (int) (lightness * 255.0);
    } else {
      double hueTurns = hue / 360.0;

      // p is the high channel level and q the low one, e.g. lightness 0.5 with saturation 1 gives
      // p 1 and q 0.
      if (lightness <= 0.5) {
        p = lightness * (1.0 + saturation);
      } else {
        p = lightness + saturation - (lightness * saturation);
      }
      q = 2.0 * lightness - p;

      // Red is sampled 2 sextants (120 degrees) ahead of green and blue 2 behind.
      r = clamp(255.0 * hsl(q, p, hueTurns * 6.0 + 2.0));
      g = clamp(255.0 * hsl(q, p, hueTurns * 6.0));
      b = clamp(255.0 * hsl(q, p, hueTurns * 6.0 - 2.0));
    }
    data.red = r;
    data.green = g;
    data.blue = b;
  }

  /**
   * Sets the hue, saturation and lightness attributes from the given RGB components.
   */
  public void setRGB(int r, int g, int b) {
    double min;
    double max;
    double delta;
    double newR;
    double newG;
    double newB;
    double deltaR;
    double deltaG;
    double deltaB;

    newR = r / 255.0;
    newG = g / 255.0;
    newB = b / 255.0;

    min = Math.min(Math.min(newR, newG), newB);
    max = Math.max(Math.max(newR, newG), newB);
    delta = max - min;

    hue = 0;
    lightness = (max + min) / 2;

    // Equal channels are gray, with saturation 0 and hue left at 0.
    if (delta == 0.0) {
      saturation = 0;
    } else {
      // Pure red (255, 0, 0) gives max 1, min 0 and lightness 0.5, so saturation is 1 / (2 - 1) =
      // 1.
      saturation = (lightness < 0.5) ? delta / (max + min) : delta / (2.0 - max - min);

      // Hue is first found in turns (0..1). For pure red, deltaB and deltaG are both 0.667, so hue
      // is 0. For pure green, hue is 1/3, which is 120 degrees.
      deltaR = (((max - newR) / 6.0) + (delta / 2.0)) / delta;
      deltaG = (((max - newG) / 6.0) + (delta / 2.0)) / delta;
      deltaB = (((max - newB) / 6.0) + (delta / 2.0)) / delta;

      if (newR == max) {
        hue = deltaB - deltaG;
      } else if (newG == max) {
        hue = (1.0 / 3.0) + deltaR - deltaB;
      } else {
        hue = (2.0 / 3.0) + deltaG - deltaR;
      }

      // Wraps the hue into 0..1 before it is scaled to degrees.
      if (hue < 0.0) {
        hue += 1.0;
      }
      if (hue > 1.0) {
        hue -= 1.0;
      }

      hue *= 360.0;
    }
  }

}
