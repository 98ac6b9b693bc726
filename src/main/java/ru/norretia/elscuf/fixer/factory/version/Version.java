package ru.norretia.elscuf.fixer.factory.version;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Defines the pattern of the version string to be parsed, e.g. 1.0.0 or x.x.x-x.x.x.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Version {

    /**
     * Pattern for parsing version string
     * @return version string pattern
     */
    String pattern();
}
