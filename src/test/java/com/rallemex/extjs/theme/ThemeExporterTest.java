/*
 * Builds a temporary theme folder with three small solid-colour images, a text file and a
 * stylesheet, then runs ThemeExporter with a single effect and checks the images and stylesheet it
 * writes. Every test starts from a fresh folder through the TemporaryFolder rule and setUp, and
 * goes through the shared export helper. A non-full export with a 120 degree hue shift expects
 * only the changed declarations in xtheme-green.css and no excluded image. A full export with an
 * inversion expects the whole sheet rewritten into ext-all-green.css and the excluded image copied
 * byte for byte.
 */
package com.rallemex.extjs.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rallemex.extjs.effects.HSLEffect;
import com.rallemex.extjs.effects.IEffect;
import com.rallemex.extjs.effects.InvertEffect;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Export as ExtThemeEditor.doExport sets it up, on a folder with images/default and
 * css/ext-all.css.
 */
public class ThemeExporterTest {

  /**
   * The sheet mixes a comment, shorthand and long-hand backgrounds, the named colour red,
   * transparent, an excluded image url, a two-colour border and !important written with and
   * without a space.
   */
  private static final String CSS = "/* header {color:#f00;} */\n"
      + ".a{color:#ff0000;background:#f00 url(../images/default/panel/tool.gif) repeat-x 0 0;}\n"
      + ".b{border-color:#fff;background-image:url(../images/default/grid/row.png)!important;}\n"
      + ".c{color:red!important;font-size:11px;background:transparent;}\n"
      + ".d{background:url(../images/default/s.gif);}\n"
      + ".e{border-color:#f00 #fff !important;background-image:url(../images/default/grid/row.png) !important}\n";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File root;

  @Before
  public void setUp() throws IOException {
    root = tmp.getRoot();
    File images = new File(root, "images/default");
    new File(images, "panel").mkdirs();
    new File(images, "grid").mkdirs();
    // tool.gif is pure red and row.png pure blue, so a +120 hue shift should give green (0x00FF00)
    // for the first and red for the second, since 240 + 120 wraps to 0.
    write(new File(images, "panel/tool.gif"), "gif", BufferedImage.TYPE_BYTE_INDEXED, 0xFF0000);
    write(new File(images, "grid/row.png"), "png", BufferedImage.TYPE_INT_ARGB, 0xFF0000FF);
    write(new File(images, "s.gif"), "gif", BufferedImage.TYPE_BYTE_INDEXED, 0x00FF00);
    // A non-image file in the image tree, which no export is expected to carry over.
    new File(images, "notes.txt").createNewFile();
    new File(root, "css").mkdirs();
    Files.write(new File(root, "css/ext-all.css").toPath(), CSS.getBytes(Charset.defaultCharset()));
  }

  /**
   * Fills a 4x4 image with one colour, forcing full alpha; the assertTrue fails the setup if
   * ImageIO finds no writer for the format and image type.
   */
  private static void write(File file, String format, int type, int argb) throws IOException {
    BufferedImage image = new BufferedImage(4, 4, type);
    for (int x = 0; x < 4; x++)
      for (int y = 0; y < 4; y++)
        image.setRGB(x, y, argb | 0xFF000000);
    assertTrue(ImageIO.write(image, format, file));
  }

  /**
   * Masks off alpha so the result compares directly with the 24-bit colour constants.
   */
  private static int pixel(File file) throws IOException {
    return ImageIO.read(file).getRGB(1, 1) & 0xFFFFFF;
  }

  private String read(String path) throws IOException {
    return new String(Files.readAllBytes(new File(root, path).toPath()), Charset.defaultCharset());
  }

  /**
   * The name green sets both the output image folder and the stylesheet names the tests read, and
   * s.gif is the only exclusion.
   */
  private void export(boolean full, IEffect effect) throws IOException {
    ThemeExporter exporter = new ThemeExporter();
    exporter.setName("green");
    exporter.setPath(root.getAbsolutePath());
    exporter.setFull(full);
    exporter.setExcludes(Arrays.asList(new String[] { "s.gif" }));
    exporter.setEffects(new IEffect[] { effect });
    exporter.run();
  }

  @Test
  public void exportWritesRecolouredImagesAndOnlyTheChangedDeclarations() throws IOException {
    HSLEffect hue = new HSLEffect();
    hue.setHue(120);
    export(false, hue);

    assertEquals(0x00FF00, pixel(new File(root, "images/green/panel/tool.gif")));
    assertEquals(0xFF0000, pixel(new File(root, "images/green/grid/row.png")));
    assertFalse("excluded images are left out", new File(root, "images/green/s.gif").exists());
    assertFalse(new File(root, "images/green/notes.txt").exists());

    // Expected: red values become #00ff00, the .a shorthand is split into colour and image,
    // unchanged #fff and the .d rule (only the excluded image) are dropped.
    assertEquals(".a {color:#00ff00;background-color:#00ff00;"
        + "background-image:url(../images/green/panel/tool.gif);}\n"
        + ".b {background-image:url(../images/green/grid/row.png)!important;}\n"
        + ".c {color:#00ff00!important;}\n"
        + ".e {border-color:#00ff00 #fff !important;background-image:url(../images/green/grid/row.png)!important;}\n",
        read("css/xtheme-green.css"));
  }

  @Test
  public void fullExportCopiesExcludedImagesAndRewritesTheWholeSheet() throws IOException {
    export(true, new InvertEffect());

    // Inverting pure red gives 0x00FFFF.
    assertEquals(0x00FFFF, pixel(new File(root, "images/green/panel/tool.gif")));
    assertArrayEquals("excluded images are copied unchanged",
        Files.readAllBytes(new File(root, "images/default/s.gif").toPath()),
        Files.readAllBytes(new File(root, "images/green/s.gif").toPath()));

    // Expected: the comment is kept as written, #fff inverts to #000000, .e gains a closing
    // semicolon and two fixed rules are appended after a blank line.
    assertEquals("/* header {color:#f00;} */\n"
        + ".a{color:#00ffff;background:#00ffff url(../images/green/panel/tool.gif) repeat-x 0 0;}\n"
        + ".b{border-color:#000000;background-image:url(../images/green/grid/row.png)!important;}\n"
        + ".c{color:#00ffff!important;font-size:11px;background:transparent;}\n"
        + ".d{background:url(../images/green/s.gif);}\n"
        + ".e{border-color:#00ffff #000000 !important;background-image:url(../images/green/grid/row.png) !important;}\n"
        + "\n.x-panel div,button,input { color:#ffffff; }\n"
        + ".x-layer div { color:#ffffff; }\n", read("css/ext-all-green.css"));
  }

  @Test
  public void aParserUsedAgainInFullModeWritesTheWholeSheetAgain() throws IOException {
    // Two parses of the same input with one full-mode parser must write equal files, so nothing
    // left over from the first run may change the second.
    CSSParser parser = new CSSParser();
    parser.setFull(true);
    String input = new File(root, "css/ext-all.css").getPath();
    parser.parse(input, new File(root, "one.css").getPath());
    parser.parse(input, new File(root, "two.css").getPath());
    assertEquals(read("one.css"), read("two.css"));
  }
}
