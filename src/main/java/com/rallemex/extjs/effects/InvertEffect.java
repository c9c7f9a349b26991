package com.rallemex.extjs.effects;

import org.eclipse.swt.graphics.RGB;

/**
 * Turns each channel c into 255 - c.
 */
public class InvertEffect extends Effect {

  public static final String NAME = "Invert";

  public String getName() {
    return NAME;
  }

  public void convert(RGB rgb) {
    rgb.red = 255 - rgb.red;
    rgb.green = 255 - rgb.green;
    rgb.blue = 255 - rgb.blue;
  }

}
