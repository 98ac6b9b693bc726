package ru.norretia.elscuf.fixer.entry.creator;

import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.logging.Logger;

import ru.norretia.elscuf.fixer.exception.PatchException;
import ru.norretia.elscuf.util.logging.LogUtil;

public abstract class AbstractEntryCreator implements IEntryCreator {

	/**
	 * Jar file to patch.
	 */
	protected final JarFile jar;

	/**
	 * Object logger.
	 */
	protected final Logger log = Logger.getLogger(LogUtil.logger(this));

	/**
	 * Constructor
	 *
	 * @param jar
	 *            Jar file to patch
	 */
	public AbstractEntryCreator(JarFile jar){
		this.jar = jar;
	}

	/**
	 * Opens the entry, lets doAdd fill it, then closes it; any failure, including runtime ones,
	 * becomes a PatchException naming the entry.
	 */
	@Override
	public void add(JarOutputStream outStream) throws PatchException {
		JarEntry jarEntry = getJarEntry();
		log.fine(LogUtil.msg("Start adding new entry {0}", jarEntry.getName()));
		try {
			outStream.putNextEntry(jarEntry);
			doAdd(jarEntry, outStream);
			outStream.closeEntry();
		} catch (Exception e) {
			String message = String.format("Failed to create %s entry", jarEntry.getName());
			throw new PatchException(message, e);
		}
		log.fine(LogUtil.msg("End adding new entry {0}", jarEntry.getName()));
	}

	/**
	 * The returned name must not already exist in the output stream, since a duplicate name makes
	 * putNextEntry fail.
	 */
	protected abstract JarEntry getJarEntry();

	/**
	 * Perform the addition of the entry into out file.
	 * 
	 * @param jarEntry
	 *            Jar entry to add
	 * @param outStream
	 *            Out stream for result jar file
	 * @throws Exception
	 */
	protected abstract void doAdd(JarEntry jarEntry, JarOutputStream outStream) throws Exception;

}
