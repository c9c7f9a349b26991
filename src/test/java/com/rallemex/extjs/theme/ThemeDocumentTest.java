package com.rallemex.extjs.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rallemex.extjs.effects.HSLEffect;
import com.rallemex.extjs.effects.IEffect;

import java.io.StringReader;
import java.lang.reflect.Field;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.text.IDocument;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Loading a theme file into both blocks and saving it back as ExtThemeEditor.flushModel does.
 */
public class ThemeDocumentTest {

  private static final String THEME = "<theme name='green' path='/themes/ext' full='true' image='/missing.png'>"
      + "<exclude name='grid/sort.gif'/><exclude name='a.gif'/><exclude name=''/>"
      + "<effect name='Hue/Saturation...' colorize='true' hue='120' saturation='40' lightness='-10'/>"
      + "<effect name='Invert' enabled='false'/>"
      + "<effect name='Blur'/>"
      + "<effect name='Hue/Saturation...' hue='abc' enabled=''/>"
      + "</theme>";

  private static Document parse(String text) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader(text)));
  }

  /**
   * Loads the text into new blocks of a new editor and saves them into a new document.
   */
  private static ExtThemeEditor editor(String text, IDocument out) throws Exception {
    ExtThemeEditor editor = new ExtThemeEditor();
    Document doc = parse(text);
    ResourceBlock resBlock = new ResourceBlock(editor, null);
    resBlock.setDocument(doc);
    EffectBlock effectBlock = new EffectBlock(editor, null);
    effectBlock.setDocument(doc);
    set(editor, "resBlock", resBlock);
    set(editor, "effectBlock", effectBlock);
    editor.flushModel(out);
    return editor;
  }

  private static void set(Object target, String name, Object value) throws Exception {
    Field field = ExtThemeEditor.class.getDeclaredField(name);
    field.setAccessible(true);
    field.set(target, value);
  }

  private static Object get(Object target, String name) throws Exception {
    Field field = ExtThemeEditor.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(target);
  }

  @Test
  public void aSavedThemeLoadsBackTheSame() throws Exception {
    IDocument first = new org.eclipse.jface.text.Document();
    editor(THEME, first);
    IDocument second = new org.eclipse.jface.text.Document();
    ExtThemeEditor editor = editor(first.get(), second);
    assertEquals(first.get(), second.get());

    ResourceBlock resources = (ResourceBlock) get(editor, "resBlock");
    assertEquals("green", resources.getName());
    assertEquals("/themes/ext", resources.getPath());
    assertTrue(resources.isFull());
    assertArrayEquals(new Object[] { "a.gif", "grid/sort.gif" }, resources.getExcludes().toArray());

    IEffect[] effects = ((EffectBlock) get(editor, "effectBlock")).getEffects();
    assertEquals("the disabled Invert and the unknown effect are left out", 2, effects.length);
    HSLEffect colorize = (HSLEffect) effects[0];
    assertTrue(colorize.isColorize());
    assertEquals(120, colorize.getHue());
    assertEquals(40, colorize.getSaturation());
    assertEquals(-10, colorize.getLightness());
    HSLEffect relative = (HSLEffect) effects[1];
    assertEquals("a hue that is no number reads as 0", 0, relative.getHue());

    Document saved = parse(second.get());
    assertEquals("/missing.png", saved.getDocumentElement().getAttribute("image"));
    assertEquals(3, saved.getElementsByTagName("effect").getLength());
    assertEquals("false", ((Element) saved.getElementsByTagName("effect").item(1)).getAttribute("enabled"));
  }

  @Test
  public void anEmptyThemeSavesOnlyItsFullFlag() throws Exception {
    IDocument out = new org.eclipse.jface.text.Document();
    editor("<theme/>", out);
    Document saved = parse(out.get());
    assertEquals("false", saved.getDocumentElement().getAttribute("full"));
    assertEquals(1, saved.getDocumentElement().getAttributes().getLength());
    assertEquals(1, saved.getElementsByTagName("*").getLength());
  }
}
