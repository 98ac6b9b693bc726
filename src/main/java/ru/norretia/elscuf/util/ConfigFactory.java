/*
 * Loads a properties resource once, when the single shared instance is built, and turns
 * comma-separated property values into loaded classes. getClasses looks up the key by the enum
 * constant's name, splits its value on commas and loads each entry through this class's class
 * loader. A missing key or an unloadable class becomes a RuntimeException.
 */
package ru.norretia.elscuf.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Properties;

public class ConfigFactory {

  public enum ClassesConfig {
    FIXERS,
    VERSIONS
  }

  private static final String CONFIG_NAME = "/config.properties";

  private final static ConfigFactory INSTANCE = new ConfigFactory();

  private final Properties configProp = new Properties();

  public static ConfigFactory getInstance() {
    return INSTANCE;
  }

  /**
   * Runs while the static INSTANCE field is initialised, so a read failure surfaces when the class
   * is first initialised.
   */
  private ConfigFactory() {
    try (InputStream stream = getClass().getResourceAsStream(CONFIG_NAME)) {
      configProp.load(stream);
    } catch (IOException e) {
      throw new RuntimeException(String.format("Failed to read application config file %s", CONFIG_NAME), e);
    }
  }

  /**
   * The cast is unchecked, so a listed class that is not a T is not caught here; order follows the
   * property value, e.g. FIXERS=a.B,a.C yields B then C.
   */
  public <T> Collection<Class<? extends T>> getClasses(ClassesConfig configName) {
    Collection<Class<? extends T>> result = new ArrayList<>();

    Collection<String> values = getMultipleValues(configName.toString());
    for (String propValue : values) {
      try {
        result.add((Class<? extends T>) getClass().getClassLoader().loadClass(propValue));
      } catch (ClassNotFoundException e) {
        throw new RuntimeException(
            String.format(
                "Failed to find class %s, specified in %s application config",
                propValue,
                configName
            ),
            e
        );
      }
    }

    return result;
  }

  private Collection<String> getMultipleValues(String configName) {
    String value = configProp.getProperty(configName);
    if (value == null) {
      throw new RuntimeException(
          String.format(
              "Failed to find %s value in application config",
              configName
          )
      );
    }

    // Entries are not trimmed, so "a.B, a.C" keeps a leading space on the second name.
    return Arrays.asList(value.split(","));
  }

}
