package com.rallemex.ui.internal;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;

/**
 * Icons of a plug-in, laid out as icons/full/&lt;folder&gt;/&lt;name&gt;.
 */
public class UIImages {

  /**
   * The icon folders by kind.
   */
  private final static String[] FOLDERS = { "obj16/", "elcl16/", "etool16/", "dlcl16/" };

  /**
   * Null when the plug-in is not installed, the kind is unknown or the icon is missing.
   */
  public static ImageDescriptor getImageDescriptor(String pluginId, int kind, String name) {
    Bundle bundle = Platform.getBundle(pluginId);
    if (bundle == null || kind < 0 || kind >= FOLDERS.length) {
      return null;
    }
    URL url = FileLocator.find(bundle, new Path("$nl$/icons/full/" + FOLDERS[kind] + name), null);
    return url == null ? null : ImageDescriptor.createFromURL(url);
  }

}
