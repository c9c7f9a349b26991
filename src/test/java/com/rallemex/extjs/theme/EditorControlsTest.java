package com.rallemex.extjs.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rallemex.extjs.effects.HSLEffect;
import com.rallemex.extjs.effects.IEffect;
import com.rallemex.ui.part.PartAdapter;
import com.rallemex.ui.part.PartForm;
import com.rallemex.widget.ColorPicker;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

/**
 * The editor's controls below the workbench: the tabbed frame, the image trees and the
 * Hue/Saturation controls.
 */
public class EditorControlsTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private Shell shell;
  private FormToolkit toolkit;

  @Before
  public void setUp() {
    shell = new Shell(Display.getDefault());
    toolkit = new FormToolkit(shell.getDisplay());
  }

  @After
  public void tearDown() {
    toolkit.dispose();
    shell.dispose();
  }

  @Test
  public void framesBothBlocksAsTabsAndShowsTheOneAsked() {
    PartForm form = new PartForm(shell);
    Composite resources = new Composite(form, SWT.NONE);
    Composite effects = new Composite(form, SWT.NONE);
    PartAdapter pa = new PartAdapter(resources, "Resources", null);
    form.addPart(pa, 0);
    PartAdapter pe = new PartAdapter(effects, "Effects", null);
    form.addPart(pe, pa, 5);
    form.showPart(pa);
    shell.open();

    CTabItem[] items = form.getItems();
    assertEquals("Resources", items[0].getText());
    assertEquals("Effects", items[1].getText());
    assertSame(resources, form.getSelection().getControl());
    form.showPart(pe);
    assertSame(effects, form.getSelection().getControl());
    assertTrue(effects.isVisible());
    assertFalse(resources.isVisible());
  }

  private static void set(Object target, String name, Object value) throws Exception {
    Field field = ResourceBlock.class.getDeclaredField(name);
    field.setAccessible(true);
    field.set(target, value);
  }

  private static List texts(TreeItem[] items, List out, String prefix) {
    for (int i = 0; i < items.length; i++) {
      out.add(prefix + items[i].getText());
      texts(items[i].getItems(), out, prefix + "  ");
    }
    return out;
  }

  private static TreeItem find(TreeItem[] items, String text) {
    for (int i = 0; i < items.length; i++)
      if (items[i].getText().equals(text))
        return items[i];
    throw new AssertionError(text);
  }

  /**
   * The fields that ResourceBlock.create fills from the workbench are set by hand.
   */
  @Test
  public void imagesTreeListsTheFolderAndDeleteMovesBetweenImagesAndExcludes() throws Exception {
    File images = new File(tmp.getRoot(), "images/default");
    new File(images, "grid/b").mkdirs();
    String[] files = { "grid/b/x.png", "grid/sort.gif", "top.png", "a.gif", "c.PNG", ".png", "notes.txt" };
    for (int i = 0; i < files.length; i++)
      new File(images, files[i]).createNewFile();

    ResourceBlock block = new ResourceBlock(new ExtThemeEditor(), toolkit);
    block.setDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(
        new StringReader("<theme path='" + tmp.getRoot() + "'><exclude name='a.gif'/></theme>"))));
    Tree fileTree = new Tree(shell, SWT.MULTI);
    Tree excludeTree = new Tree(shell, SWT.MULTI);
    Image file = new Image(shell.getDisplay(), 4, 4);
    Image folder = new Image(shell.getDisplay(), 4, 4);
    set(block, "fileTree", fileTree);
    set(block, "excludeTree", excludeTree);
    set(block, "imgFile", file);
    set(block, "imgFolder", folder);

    block.updateFiles();
    block.fillTree(excludeTree, (List) block.getExcludes());
    assertEquals(Arrays.asList(new String[] { "grid", "  b", "    x.png", "  sort.gif", "top.png" }),
        texts(fileTree.getItems(), new ArrayList(), ""));

    TreeItem grid = find(fileTree.getItems(), "grid");
    fileTree.setSelection(new TreeItem[] { find(grid.getItems(), "b"), find(fileTree.getItems(), "top.png") });
    block.exclude();
    assertEquals(Arrays.asList(new String[] { "grid", "  sort.gif" }), texts(fileTree.getItems(), new ArrayList(), ""));
    List excludes = new ArrayList(block.getExcludes());
    java.util.Collections.sort(excludes);
    assertEquals(Arrays.asList(new String[] { "a.gif", "grid/b/x.png", "top.png" }), excludes);
    assertEquals(Arrays.asList(new String[] { "grid", "  b", "    x.png", "a.gif", "top.png" }),
        texts(excludeTree.getItems(), new ArrayList(), ""));

    excludeTree.setSelection(excludeTree.getItems());
    block.include();
    assertEquals(0, block.getExcludes().size());
    assertEquals(0, excludeTree.getItemCount());
    assertEquals("a.gif is back and folders stay before files",
        Arrays.asList(new String[] { "grid", "  b", "    x.png", "  sort.gif", "a.gif", "top.png" }),
        texts(fileTree.getItems(), new ArrayList(), ""));

    Tree tree = new Tree(shell, SWT.NONE);
    block.fillTree(tree, Arrays.asList(new String[] { "a/b/x.png", "c/b/y.png", "c/z.gif" }));
    assertEquals("a folder name alone does not join paths under other parents",
        Arrays.asList(new String[] { "a", "  b", "    x.png", "c", "  b", "    y.png", "  z.gif" }),
        texts(tree.getItems(), new ArrayList(), ""));
    file.dispose();
    folder.dispose();
  }

  @Test
  public void hueSaturationControlsEditTheEffect() {
    HSLEffect effect = new HSLEffect();
    final int[] reported = new int[1];
    HSLBlock block = new HSLBlock(new EffectBlock(null, toolkit) {
      void valueChanged(IEffect changed) {
        reported[0]++;
      }
    });
    block.setEffect(effect);
    Composite container = block.create(shell);
    Control[] children = container.getChildren();
    ColorPicker picker = (ColorPicker) children[0];
    Button colorize = (Button) children[1];
    Scale saturationScale = (Scale) children[6];
    Text saturation = (Text) children[7];

    Scale hueScale = (Scale) children[3];
    hueScale.setSelection(200);
    hueScale.notifyListeners(SWT.Selection, new Event());
    assertEquals("a move by the keyboard is applied and reported", 20, effect.getHue());
    assertEquals(1, reported[0]);

    Event backspace = new Event();
    backspace.character = SWT.BS;
    backspace.text = "";
    backspace.start = 0;
    backspace.end = 1;
    saturation.notifyListeners(SWT.Verify, backspace);
    assertTrue("backspace deletes", backspace.doit);

    saturation.setText("250");
    saturation.notifyListeners(SWT.FocusOut, new Event());
    assertEquals("typed values are clamped", 100, effect.getSaturation());
    assertEquals(200, saturationScale.getSelection());
    assertEquals("100", saturation.getText());

    picker.notifyListeners(SWT.Modify, new Event());
    assertArrayEquals("white, relative to hue 214 and full saturation", new int[] { 146, -100, 100 },
        new int[] { effect.getHue(), effect.getSaturation(), effect.getLightness() });

    colorize.setSelection(true);
    colorize.notifyListeners(SWT.Selection, new Event());
    assertTrue(effect.isColorize());
    assertEquals(360, ((Scale) children[3]).getMaximum());
    assertEquals("colorize starts from saturation 50", 50, effect.getSaturation());
  }
}
