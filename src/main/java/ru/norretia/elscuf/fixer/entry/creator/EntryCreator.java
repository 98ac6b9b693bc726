/*
 * Annotation that names a single entry creator class.
 */
package ru.norretia.elscuf.fixer.entry.creator;

public @interface EntryCreator {

	Class<? extends IEntryCreator> entryCreator();

}
