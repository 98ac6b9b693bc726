/*
 * Describes a fixer: the versions it targets, an optional SWT architecture and version, and the
 * modifier and creator classes that AbstractFixer instantiates by reflection.
 */
package ru.norretia.elscuf.fixer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import ru.norretia.elscuf.fixer.entry.creator.IEntryCreator;
import ru.norretia.elscuf.fixer.entry.modifier.IEntryModifier;

@Retention(RetentionPolicy.RUNTIME)
public @interface Fixer {

	String version();

	String swtArch() default "";

	String swtVersion() default "";

	Class<? extends IEntryModifier>[] entryModifiers();

	Class<? extends IEntryCreator>[] entryCreators();

}
