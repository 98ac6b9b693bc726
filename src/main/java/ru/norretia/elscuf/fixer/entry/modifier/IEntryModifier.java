package ru.norretia.elscuf.fixer.entry.modifier;

import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import ru.norretia.elscuf.fixer.exception.PatchException;

/**
 * Jar entry modifier interface;
 * Modifiers can be used for patching new jar from old jar
 */
public interface IEntryModifier {

    /**
     * Entry modifing
     *
     * @param entry     jar entry
     * @param outStream output stream
     * @return true if modification is applied, else false
     * @throws PatchException
     */
    public boolean modify(JarEntry entry, JarOutputStream outStream) throws PatchException;

    /**
     * Returns is modification applied
     *
     * @return validating status
     */
    public boolean isApplied();
}
