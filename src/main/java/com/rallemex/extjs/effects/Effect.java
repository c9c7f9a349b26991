/*
 * Provides the shared pixel loop for image filter effects: convert(ImageData) unpacks each pixel
 * or palette entry into an RGB, passes it to the subclass's convert(RGB), and writes the result
 * back, reporting whether anything changed. Direct-palette images are rewritten pixel by pixel
 * through the palette's masks and shifts. For indexed images only the palette colors are edited in
 * place, and pixel indices stay untouched. The clamp helpers keep computed channel values inside
 * 0..255.
 */
package com.rallemex.extjs.effects;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/**
 * <p>Base class for filter effects of images.</p>
 */
public abstract class Effect implements IEffect {

  public static int clamp(int number) {
    return (number < 0) ? 0 : (number > 255) ? 255 : number;
  }

  public static int clamp(double number) {
    // Adds 0.5 before the cast so the value is rounded rather than truncated, e.g. 254.6 becomes
    // 255, and 300.2 rounds to 300 and is then cut to 255.
    int n = (int) (number + 0.5);
    return (n < 0) ? 0 : ((n > 255) ? 255 : n);
  }

  /**
   * @see com.rallemex.extjs.effects.IEffect#convert(org.eclipse.swt.graphics.ImageData)
   */
  public boolean convert(ImageData imageData) {
    boolean ret = false;

    PaletteData palette = imageData.palette;
    if (palette != null) {
      if (palette.isDirect) {
        final int width = imageData.width;
        final int height = imageData.height;
        // One RGB object is reused for every pixel, so convert(RGB) must work on the values it
        // receives and not keep the object.
        RGB rgb = new RGB(0, 0, 0); // reusable
        int redMask = palette.redMask;
        int greenMask = palette.greenMask;
        int blueMask = palette.blueMask;
        int redShift = palette.redShift;
        int greenShift = palette.greenShift;
        int blueShift = palette.blueShift;
        for (int x = 0; x < width; x++) {
          for (int y = 0; y < height; y++) {
            int pixel = imageData.getPixel(x, y);
            int pix = pixel & redMask;
            // A negative shift means the channel sits above the low byte: with a red mask of
            // 0xFF0000 and shift -16, pixel 0x336699 masks to 0x330000 and shifts down to 0x33.
            rgb.red = (redShift < 0) ? pix >>> -redShift : pix << redShift;
            pix = pixel & greenMask;
            rgb.green = (greenShift < 0) ? pix >>> -greenShift : pix << greenShift;
            pix = pixel & blueMask;
            rgb.blue = (blueShift < 0) ? pix >>> -blueShift : pix << blueShift;
            convert(rgb);
            // Reverses the unpacking shift and masks the result, so any bits a converter sets
            // outside the channel's mask are dropped.
            pix = (redShift < 0) ? rgb.red << -redShift : rgb.red >>> redShift;
            int newPixel = pix & redMask;
            pix = (greenShift < 0) ? rgb.green << -greenShift : rgb.green >>> greenShift;
            newPixel |= pix & greenMask;
            pix = (blueShift < 0) ? rgb.blue << -blueShift : rgb.blue >>> blueShift;
            newPixel |= pix & blueMask;
            // Only changed pixels are written, and ret becomes true as soon as any pixel differs.
            if (pixel != newPixel) {
              ret = true;
              imageData.setPixel(x, y, newPixel);
            }
          }
        }
      } else { /* indexed palette */
        RGB[] colors = palette.colors;
        if (colors != null) {
          RGB rgb = new RGB(0, 0, 0); // reusable
          for (int i = 0; i < colors.length; i++) {
            // Once one palette entry has changed, the result is settled, so later entries are
            // converted without the copy and compare.
            if (ret) {
              convert(colors[i]);
            } else {
              RGB color = colors[i];
              rgb.red = color.red;
              rgb.green = color.green;
              rgb.blue = color.blue;
              convert(colors[i]);
              ret = (color.red != rgb.red || color.green != rgb.green || color.blue != rgb.blue);
            }
          }
        }
      }
    }

    return ret;
  }

}
