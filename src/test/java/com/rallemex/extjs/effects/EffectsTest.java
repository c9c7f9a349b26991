package com.rallemex.extjs.effects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.junit.Test;

public class EffectsTest {

  private static int[] convert(IEffect effect, int r, int g, int b) {
    RGB rgb = new RGB(r, g, b);
    effect.convert(rgb);
    return new int[] { rgb.red, rgb.green, rgb.blue };
  }

  @Test
  public void colorizeSetsHueAndSaturationAndKeepsLightness() {
    HSLEffect effect = new HSLEffect();
    effect.setColorize(true);
    effect.setHue(0);
    effect.setSaturation(100);
    assertArrayEquals(new int[] { 255, 1, 1 }, convert(effect, 128, 128, 128));
    effect.setLightness(-100);
    assertArrayEquals(new int[] { 0, 0, 0 }, convert(effect, 128, 128, 128));
  }

  @Test
  public void relativeModeShiftsHueSaturationAndLightness() {
    HSLEffect hue = new HSLEffect();
    hue.setHue(120);
    assertArrayEquals(new int[] { 0, 255, 0 }, convert(hue, 255, 0, 0));
    hue.setHue(-120);
    assertArrayEquals(new int[] { 0, 0, 255 }, convert(hue, 255, 0, 0));

    HSLEffect saturation = new HSLEffect();
    saturation.setSaturation(-100);
    assertArrayEquals(new int[] { 127, 127, 127 }, convert(saturation, 255, 0, 0));

    HSLEffect lightness = new HSLEffect();
    lightness.setLightness(50);
    assertArrayEquals(new int[] { 255, 128, 128 }, convert(lightness, 255, 0, 0));
  }

  @Test
  public void settingsAreClampedToTheirMode() {
    HSLEffect effect = new HSLEffect();
    effect.setHue(250);
    effect.setSaturation(-150);
    effect.setLightness(300);
    assertEquals(180, effect.getHue());
    assertEquals(-100, effect.getSaturation());
    assertEquals(100, effect.getLightness());
    effect.setColorize(true);
    effect.setHue(400);
    effect.setSaturation(-20);
    assertEquals(360, effect.getHue());
    assertEquals(0, effect.getSaturation());
  }

  @Test
  public void invertTurnsEachChannelAround() {
    assertEquals("Invert", new InvertEffect().getName());
    assertArrayEquals(new int[] { 245, 235, 225 }, convert(new InvertEffect(), 10, 20, 30));
  }

  @Test
  public void directPaletteConvertsEveryPixelAndReportsAChange() {
    ImageData data = new ImageData(2, 1, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
    data.setPixel(0, 0, 0x102030);
    data.setPixel(1, 0, 0xFFFFFF);
    assertTrue(new InvertEffect().convert(data));
    assertEquals(0xEFDFCF, data.getPixel(0, 0));
    assertEquals(0x000000, data.getPixel(1, 0));
    assertFalse("no change", new HSLEffect().convert(data));
  }

  @Test
  public void indexedPaletteConvertsItsColorTable() {
    RGB[] colors = { new RGB(0, 0, 0), new RGB(255, 255, 255), new RGB(10, 20, 30) };
    ImageData data = new ImageData(1, 1, 8, new PaletteData(colors));
    assertTrue(new InvertEffect().convert(data));
    assertEquals(new RGB(255, 255, 255), colors[0]);
    assertEquals(new RGB(0, 0, 0), colors[1]);
    assertEquals(new RGB(245, 235, 225), colors[2]);
    assertFalse("no change", new HSLEffect().convert(data));
  }
}
