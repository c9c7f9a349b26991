/*
 * Exposes localized strings: NLS fills each public static String field from the messages
 * properties bundle by matching the field name to a key.
 */
package com.rallemex.extjs.internal;

import org.eclipse.osgi.util.NLS;

public class ExtMessages extends NLS {

  public static String ExtJS_SRC_Path_label;

  public static String Path_invalid;

  public static String Path_not_exists;

  public static String File_not_exists;

  private final static String BUNDLE_NAME = "com.rallemex.extjs.internal.messages";

  static {
    NLS.initializeMessages(BUNDLE_NAME, ExtMessages.class);
  }

  private ExtMessages() {
  }

}
