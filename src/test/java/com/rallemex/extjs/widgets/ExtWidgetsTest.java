/*
 * Paints widgets onto a black 200x150 SWT image and compares sampled pixels with ExtTheme colours.
 * setUp makes sure a Display exists before a theme allocates its colours, and tearDown disposes
 * that theme. The tests cover colours derived from a hue, painting of a window and a tab panel,
 * and how a container adds, themes, paints and removes its children.
 */
package com.rallemex.extjs.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The painters draw onto an SWT image, as EffectBlock paints its sample window.
 */
public class ExtWidgetsTest {

  private ExtTheme theme;

  @Before
  public void setUp() {
    // Image, GC and Color all need a Display, so one is created before the theme.
    Display.getDefault();
    theme = new ExtTheme(ExtTheme.HUB);
  }

  @After
  public void tearDown() {
    theme.dispose();
  }

  /**
   * The black fill makes pixels a widget leaves unpainted easy to tell apart, and the GC is
   * disposed before the image data is taken.
   */
  private static ImageData paint(ExtWidget widget) {
    Image image = new Image(Display.getDefault(), 200, 150);
    GC gc = new GC(image);
    gc.setBackground(Display.getDefault().getSystemColor(org.eclipse.swt.SWT.COLOR_BLACK));
    gc.fillRectangle(0, 0, 200, 150);
    widget.paint(gc);
    gc.dispose();
    ImageData data = image.getImageData();
    image.dispose();
    return data;
  }

  /**
   * PaletteData.getRGB turns the pixel value into an RGB for both direct and indexed palettes.
   */
  private static RGB at(ImageData data, int x, int y) {
    return data.palette.getRGB(data.getPixel(x, y));
  }

  private static RGB rgb(Color color) {
    return color.getRGB();
  }

  @Test
  public void themeColoursFollowTheHue() {
    // With hue 120 the same blue-ish border turns green, (0, 50, 115) becoming (0, 115, 0).
    assertEquals(new RGB(0, 50, 115), rgb(theme.buttonBorder));
    ExtTheme green = new ExtTheme(120);
    assertEquals(new RGB(0, 115, 0), rgb(green.buttonBorder));
    assertEquals("hue 230 is fixed", rgb(theme.buttonBackground), rgb(green.buttonBackground));
    green.dispose();
  }

  @Test
  public void windowPaintsTitleBodyAndInnerArea() {
    ExtWindow window = new ExtWindow();
    window.setTitle("Hello");
    window.setBounds(0, 0, 200, 150);
    window.setTheme(theme);
    ImageData data = paint(window);
    // Along y = 100, x = 3 lies in the window frame, x = 6 on the inner border and x = 50 inside
    // the inner area.
    assertEquals(rgb(theme.windowBackground), at(data, 3, 100));
    assertEquals(rgb(theme.background), at(data, 50, 100));
    assertEquals(rgb(theme.border), at(data, 6, 100));
  }

  @Test
  public void containerPaintsItsChildrenWithItsThemeUntilTheyAreRemoved() {
    ExtPanel panel = new ExtPanel();
    panel.setBounds(0, 0, 200, 150);
    panel.setTheme(theme);
    ExtButton button = new ExtButton();
    button.setText("OK");
    button.setBounds(20, 40, 60, 22);
    ExtCombo combo = new ExtCombo();
    combo.setBounds(100, 40, 80, 20);
    panel.add(button);
    panel.add(combo);
    // add hands the panel's theme to the child.
    assertSame(theme, button.getTheme());

    ImageData data = paint(panel);
    // (70, 58) lies inside the button at 20..80 by 40..62, (110, 52) inside the combo at 100..180
    // by 40..60, and (100, 50) on the combo's left edge.
    assertEquals(rgb(theme.buttonBackground), at(data, 70, 58));
    assertEquals(rgb(theme.white), at(data, 110, 52));
    assertEquals(rgb(theme.comboBorder), at(data, 100, 50));

    panel.remove(button);
    assertNull(button.getParent());
    assertArrayEquals(new ExtWidget[] { combo }, panel.getChildren());
    data = paint(panel);
    // With the button removed, the same point shows the panel background again.
    assertEquals(rgb(theme.paneBackground), at(data, 70, 58));
    assertEquals(rgb(theme.comboBorder), at(data, 100, 50));

    panel.remove(combo);
    assertEquals(0, panel.getChildren().length);
  }

  /**
   * The removed button is a different instance from the one added, so remove must throw.
   */
  @Test(expected = IllegalStateException.class)
  public void removingAWidgetThatIsNoChildFails() {
    ExtPanel panel = new ExtPanel();
    panel.add(new ExtButton());
    panel.remove(new ExtButton());
  }

  @Test
  public void tabPanelPaintsHeaderStripAndBody() {
    ExtTabPanel tabs = new ExtTabPanel();
    tabs.setBounds(0, 0, 200, 150);
    tabs.setTheme(theme);
    ImageData data = paint(tabs);
    // y = 24 and the point (10, 18) lie in the header strip, y = 26 on its border and y = 100 in
    // the body.
    assertEquals(rgb(theme.tabBackground), at(data, 100, 24));
    assertEquals(rgb(theme.white), at(data, 100, 100));
    assertEquals(rgb(theme.tabBorder), at(data, 100, 26));
    assertEquals(rgb(theme.tabBackground), at(data, 10, 18));
    // Moved down 40 and shortened to end at y = 140, so y = 130 lies just above the bottom border.
    tabs.setBounds(0, 40, 200, 100);
    assertEquals("the body reaches the bottom border", rgb(theme.white), at(paint(tabs), 100, 130));
  }
}
