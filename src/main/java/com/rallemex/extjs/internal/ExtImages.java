/*
 * Holds image descriptors for enabled and disabled toolbar icons, built once when the class loads
 * by looking up PNG and GIF files in the plug-in bundle. Each enabled descriptor has a disabled
 * twin with the same file name under dlcl16 instead of elcl16.
 */
package com.rallemex.extjs.internal;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;

public class ExtImages {

  public final static String ICONS_PATH = "$nl$/icons/full/";

  private final static String PATH_LCL = ICONS_PATH + "elcl16/";

  private final static String PATH_LCL_DISABLED = ICONS_PATH + "dlcl16/";

  public final static ImageDescriptor DESC_ADD_RES = create(PATH_LCL, "add_to_buildpath.png");

  public final static ImageDescriptor DESC_ADD_RES_DISABLED = create(PATH_LCL_DISABLED, "add_to_buildpath.png");

  public final static ImageDescriptor DESC_ADD_ATT = create(PATH_LCL, "add_att.gif");

  public final static ImageDescriptor DESC_ADD_ATT_DISABLED = create(PATH_LCL_DISABLED, "add_att.gif");

  public final static ImageDescriptor DESC_DELETE = create(PATH_LCL, "delete.gif");

  public final static ImageDescriptor DESC_DELETE_DISABLED = create(PATH_LCL_DISABLED, "delete.gif");

  /*
   * Locates the image with the given name under the given path prefix in this plug-in's bundle.
   */
  private static URL makeImageURL(String prefix, String name) {
    // The $nl$ segment lets FileLocator pick a locale-specific copy of the icon where one exists.
    // The lookup uses ExtPlugin's default instance during class initialization.
    return FileLocator.find(ExtPlugin.getDefault().getBundle(), new Path(prefix + name), null);
  }

  private static ImageDescriptor create(String prefix, String name) {
    return ImageDescriptor.createFromURL(makeImageURL(prefix, name));
  }

}
