/*
 * Fixer for Eclipse 4.5.x to 4.8.x that patches entries with EclipseMNFixWidgetModifier and adds a
 * HardwareKeycodeTranslator class; all of the work is inherited from AbstractFixer.
 */
package ru.norretia.elscuf.fixer;

import java.util.jar.JarFile;

import ru.norretia.elscuf.fixer.entry.creator.HardwareKeycodeTranslatorCreator;
import ru.norretia.elscuf.fixer.entry.modifier.EclipseMNFixWidgetModifier;

@Fixer(version = "4.5.x-4.8.x", entryModifiers = EclipseMNFixWidgetModifier.class, entryCreators = HardwareKeycodeTranslatorCreator.class)
public class EclipseMPFixer extends AbstractFixer {

	/**
	 * Constructor
	 * 
	 * @param jar
	 *            Jar file to patch
	 */
	public EclipseMPFixer(JarFile jar) {
		super(jar);
	}

}
