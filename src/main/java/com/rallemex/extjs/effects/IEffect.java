package com.rallemex.extjs.effects;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;

/**
 * <p>Basic interface for filter effects of images.</p>
 */
public interface IEffect {

  /**
   * A shared zero-length array, usable wherever an empty effect list is needed without allocating
   * one.
   */
  IEffect[] NO_EFFECTS = new IEffect[]{};

  /**
   * <p>Returns an effect name.</p>
   * 
   * @return name - string
   */
  String getName();

  /**
   * <p>Convert RGB data to another.</p>
   * 
   * @param rgb - data
   */
  void convert(RGB rgb);

  /**
   * <p>Convert image data.</p>
   * 
   * @return changed - true when image data have changed
   * @param imageData - data
   */
  boolean convert(ImageData imageData);

}
