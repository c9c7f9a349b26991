package com.rallemex.extjs.internal;

import org.eclipse.osgi.util.NLS;

/**
 * NLS fills these static fields from the messages bundle, so field names must match its keys.
 */
public class ExtMessages extends NLS {

  public static String ExtJS_SRC_Path_label;

  public static String Path_invalid;

  public static String Path_not_exists;

  public static String File_not_exists;

  private final static String BUNDLE_NAME = "com.rallemex.extjs.internal.messages";

  static Class extMessagesClass;

  static {
    // The class object is looked up by name once and cached in extMessagesClass.
    NLS.initializeMessages(BUNDLE_NAME, extMessagesClass == null ? (extMessagesClass = loadClass("com.rallemex.extjs.internal.ExtMessages")) : extMessagesClass);
  }

  private ExtMessages() {
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      // A missing class is rethrown as an Error, so static initialization fails.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
