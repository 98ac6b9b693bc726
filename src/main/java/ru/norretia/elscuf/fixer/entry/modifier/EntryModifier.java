/*
 * Annotation naming the IEntryModifier class for an annotated element.
 */
package ru.norretia.elscuf.fixer.entry.modifier;

public @interface EntryModifier {
    Class<? extends IEntryModifier> entryModifier();
}
