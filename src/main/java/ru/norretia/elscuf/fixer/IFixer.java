package ru.norretia.elscuf.fixer;

import java.util.jar.JarOutputStream;

import ru.norretia.elscuf.fixer.exception.PatchException;

/**
 * Interface for each implementations of fixers.
 */
public interface IFixer {

	/**
	 * Get fixer version.
	 * 
	 * @param fixerClass
	 *            Fixer class
	 * @return Fixer version
	 */
	static String getFixerVersion(Class<? extends IFixer> fixerClass) {
		// Throws NullPointerException for a class without @Fixer; every fixer class must carry it.
		Fixer fixerAnnotation = fixerClass.getAnnotation(Fixer.class);
		return fixerAnnotation.version();
	}

	/**
	 * Execute fixing
	 * 
	 * @param outStream
	 *            Out stream for result jar file
	 * @throws PatchException
	 */
	void fix(JarOutputStream outStream) throws PatchException;

}
