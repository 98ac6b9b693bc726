package ru.norretia.elscuf.fixer.entry.creator;

import java.util.jar.JarOutputStream;

import ru.norretia.elscuf.fixer.exception.PatchException;

/**
 * Adds one whole new entry to the output jar after the existing entries are copied.
 */
public interface IEntryCreator {

	/**
	 * Add new entry into the out jar file
	 * 
	 * @param outStream
	 *            Out stream for result jar file
	 * @throws PatchException
	 */
	void add(JarOutputStream outStream) throws PatchException;

}
