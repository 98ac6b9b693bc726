/*
 * Turns a binary class name into its resource path, e.g. a.b.C becomes a/b/C.class.
 */
package ru.norretia.elscuf.util;

public class NameConverter {

  public static String convertClassNameToPath(Class<?> clazz) {
    return convertClassNameToPath(clazz.getName());
  }

  public static String convertClassNameToPath(String className) {
    return className.replace(".", "/") + ".class";
  }

}
