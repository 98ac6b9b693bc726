/*
 * msg defers MessageFormat formatting until the supplier is invoked; both logger overloads return
 * a fully qualified class name.
 */
package ru.norretia.elscuf.util.logging;

import java.text.MessageFormat;
import java.util.function.Supplier;

public class LogUtil {

  public static Supplier<String> msg(final String msg, final Object ... params){
    return () -> MessageFormat.format(msg, params);
  }

  public static String logger(Object object) {
    return object.getClass().getName();
  }

  public static String logger(Class<?> clazz) {
    return clazz.getName();
  }
}
