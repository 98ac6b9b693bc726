/*
 * Instantiates classes reflectively through a public one-argument constructor on each, all fed the
 * same argument. Every overload funnels into the collection version, which builds instances in
 * iteration order and wraps any reflective failure in a RuntimeException naming the class.
 */
package ru.norretia.elscuf.util;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class ReflectionUtils {

  public static <T> T getInstance(Object argument, Class<? extends T> clazz) {
    Collection<T> instances = getInstances(argument, Arrays.asList(clazz));
    return instances.iterator().next();
  }

  @SafeVarargs
  public static <T> Collection<T> getInstances(Object argument, Class<? extends T>... classes) {
    return getInstances(argument, Arrays.asList(classes));
  }

  public static <T> Collection<T> getInstances(Object argument, Collection<Class<? extends T>> classes) {
    Collection<T> result = new ArrayList<>();

    for (Class<? extends T> clazz : classes) {
      try {
        // getConstructor matches the parameter type exactly, so a constructor declared with a
        // supertype or interface of the argument's runtime class is not found.
        Constructor<? extends T> constructor = clazz.getConstructor(argument.getClass());
        result.add(constructor.newInstance(argument));
      } catch (ReflectiveOperationException | SecurityException | IllegalArgumentException e) {
        throw new RuntimeException(String.format("Failed to instantiate %s class", clazz), e);
      }
    }

    return result;
  }

}
