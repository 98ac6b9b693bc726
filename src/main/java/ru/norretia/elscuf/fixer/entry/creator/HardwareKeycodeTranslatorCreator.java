/*
 * Adds the HardwareKeycodeTranslator class to the patched jar, reading its bytecode through the
 * JDK's internal BCEL copy and storing it under the entry path derived from its class name.
 */
package ru.norretia.elscuf.fixer.entry.creator;

import com.sun.org.apache.bcel.internal.Repository;
import com.sun.org.apache.bcel.internal.classfile.JavaClass;

import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.sourceforge.lesch.util.HardwareKeycodeTranslator;

import ru.norretia.elscuf.util.NameConverter;

public class HardwareKeycodeTranslatorCreator extends AbstractEntryCreator {

	private static final int JAVA_1_7_VERSION = 51;

	public HardwareKeycodeTranslatorCreator(JarFile jar) {
		super(jar);
	}

	@Override
	protected JarEntry getJarEntry() {
		String entryName = NameConverter.convertClassNameToPath(HardwareKeycodeTranslator.class);
		return new JarEntry(entryName);
	}

	@Override
	protected void doAdd(JarEntry jarEntry, JarOutputStream outStream) throws Exception {
		JavaClass jClass = Repository.lookupClass(HardwareKeycodeTranslator.class);
		// Major version 51 marks the class file as the Java 7 format, so Java 7 runtimes do not
		// reject it because of its version number.
		jClass.setMajor(JAVA_1_7_VERSION);
		outStream.write(jClass.getBytes());
	}

}
