/*
 * Adjusts a color's hue, saturation and lightness, supplying the convert(RGB) step that Effect's
 * image loop calls. In the default mode, hue is a shift in degrees, and saturation and lightness
 * are percentage offsets. With colorize on, hue and saturation replace the color's own values.
 * Every conversion goes through one reused HSL object, whose setRGB resets all three attributes,
 * and toRGB writes the result back into the same RGB.
 */
package com.rallemex.extjs.effects;

import org.eclipse.swt.graphics.RGB;

public class HSLEffect extends Effect {

  public static final String NAME = "Hue/Saturation...";

  private int hue;

  private int saturation;

  private int lightness;

  private double sDelta;

  private double lDelta;

  private boolean colorize;

  private HSL hsl = new HSL();

  /**
   * @see com.rallemex.extjs.effects.IEffect#getName()
   */
  public String getName() {
    return NAME;
  }

  public int getHue() {
    return hue;
  }

  public int getSaturation() {
    return saturation;
  }

  public int getLightness() {
    return lightness;
  }

  /**
   * The allowed range depends on colorize at the time of the call, so setColorize should come
   * first, because switching modes later keeps the value clamped under the old mode.
   */
  public void setHue(int hue) {
    if (colorize) {
      this.hue = (hue > 360) ? 360 : (hue < 0) ? 0 : hue;
    } else {
      this.hue = (hue > 180) ? 180 : (hue < -180) ? -180 : hue;
    }
  }

  public void setSaturation(int saturation) {
    if (colorize) {
      this.saturation = (saturation > 100) ? 100 : (saturation < 0) ? 0 : saturation;
    } else {
      this.saturation = (saturation > 100) ? 100 : (saturation < -100) ? -100 : saturation;
    }
    // Stored as a fraction, e.g. -40 gives -0.4.
    sDelta = this.saturation / 100.0;
  }

  public void setLightness(int lightness) {
    // lightness has the same bounds in both modes.
    this.lightness = (lightness > 100) ? 100 : (lightness < -100) ? -100 : lightness;
    lDelta = this.lightness / 100.0;
  }

  public boolean isColorize() {
    return colorize;
  }

  public void setColorize(boolean colorize) {
    this.colorize = colorize;
  }

  /**
   * @see com.rallemex.extjs.effects.IEffect#convert(org.eclipse.swt.graphics.RGB)
   */
  public void convert(RGB rgb) {
    if (colorize) {
      hsl.setRGB(rgb);
      hsl.setHue(hue);
      hsl.setSaturation(sDelta);

      if (lightness != 0) {
        double l = hsl.getLightness();
        if (lightness > 0) {
          // Positive lightness moves l toward 1 by that share of the remaining gap: l 0.4 with
          // lightness 50 gives 0.4 + 0.6 * 0.5 = 0.7. Negative lightness moves l toward 0, so -50
          // gives 0.2.
          l = l + (1 - l) * lDelta;
        } else {
          l = l + (l) * lDelta;
        }
        hsl.setLightness(l);
      }

      hsl.toRGB(rgb);
    } else if (saturation == 0 && lightness == 0) {
      if (hue != 0) {
        hsl.setRGB(rgb);
        double h = hsl.getHue() + hue;
        if (h >= 360) {
          // Wraps the rotated hue back into range, e.g. 350 + 30 = 380 becomes 20.
          h -= 360;
        } else if (h < 0) {
          h += 360;
        }
        hsl.setHue(h);
        hsl.toRGB(rgb);
      }
    } else {
      hsl.setRGB(rgb);

      if (hue != 0) {
        double h = hsl.getHue() + hue;
        while (h < 0) {
          h += 360;
        }
        while (h > 360) {
          h -= 360;
        }
        hsl.setHue(h);
      }
      if (saturation != 0) {
        // setSaturation clamps the sum to 0..1, so 0.3 with a -50 offset becomes 0.
        hsl.setSaturation(hsl.getSaturation() + sDelta);
      }
      if (lightness != 0) {
        double l = hsl.getLightness();
        if (lightness > 0) {
          l = l + (1 - l) * lDelta;
        } else {
          l = l + (l) * lDelta;
        }
        hsl.setLightness(l);
      }

      hsl.toRGB(rgb);
    }

  }

}
