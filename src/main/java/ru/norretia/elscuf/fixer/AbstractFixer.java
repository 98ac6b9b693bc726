/*
 * Rewrites a jar into an output stream in one pass over its entries. Each entry goes through the
 * modifiers named in the subclass's Fixer annotation, and entries that no modifier handled are
 * copied unchanged. The annotated creators then append new entries, but only after every modifier
 * has reported that it was applied.
 */
package ru.norretia.elscuf.fixer;

import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.logging.Logger;

import ru.norretia.elscuf.fixer.entry.creator.IEntryCreator;
import ru.norretia.elscuf.fixer.entry.modifier.IEntryModifier;
import ru.norretia.elscuf.fixer.exception.PatchException;
import ru.norretia.elscuf.util.IOUtils;
import ru.norretia.elscuf.util.ReflectionUtils;
import ru.norretia.elscuf.util.logging.LogUtil;

public abstract class AbstractFixer implements IFixer {

	protected final JarFile jar;

	protected final Logger log = Logger.getLogger(LogUtil.logger(this));

	public AbstractFixer(JarFile jar) {
		this.jar = jar;
	}

	@Override
	public void fix(JarOutputStream outStream) throws PatchException {
		log.fine("Start fixing");
		// The concrete subclass must carry the Fixer annotation; without it fixer is null and the
		// next line throws NullPointerException.
		Fixer fixer = getClass().getAnnotation(Fixer.class);
		Collection<IEntryModifier> entryModifiers = ReflectionUtils.getInstances(jar, fixer.entryModifiers());

		Collection<IEntryCreator> entryCreators = ReflectionUtils.getInstances(jar, fixer.entryCreators());

		log.fine("Start modifiers execution");
		Enumeration<JarEntry> entries = jar.entries();
		while (entries.hasMoreElements()) {
			fixEntry(entryModifiers, entries.nextElement(), outStream);
		}
		log.fine("End modifiers execution");
		// Counts modifiers that never matched an entry; for example, two unapplied modifiers abort
		// the fix with count 2 before any creator runs.
		long count = entryModifiers.stream().filter(m -> !m.isApplied()).count();
		if (count > 0) {
			throw new PatchException(String.format("There are %d modifiers, that has not been applied", count));
		}

		log.fine("Start creators execution");
		for (IEntryCreator entryCreator : entryCreators) {
			entryCreator.add(outStream);
		}
		log.fine("End creators execution");

		log.fine("End fixing");
	}

	protected void fixEntry(Collection<IEntryModifier> entryModifiers, JarEntry entry, JarOutputStream outStream)
			throws PatchException {
		boolean modified = false;
		for (IEntryModifier entryModifier : entryModifiers) {
			if (entryModifier.modify(entry, outStream)) {
				modified = true;
			}
		}
		// The original is copied only when every modifier returned false, so a modifier that
		// returns true must write the entry itself or it is dropped.
		if (!modified) {
			try {
				log.fine(LogUtil.msg("Start copy entry {0} without any changes", entry.getName()));
				outStream.putNextEntry(entry);
				IOUtils.copy(jar.getInputStream(entry), outStream);
				outStream.closeEntry();
				log.fine(LogUtil.msg("End copy entry {0} without any changes", entry.getName()));
			} catch (IOException e) {
				throw new PatchException(String.format("Failed to patch %s entry", entry.getName()), e);
			}
		}
	}

}
