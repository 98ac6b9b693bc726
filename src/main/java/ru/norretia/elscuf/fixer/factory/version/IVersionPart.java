package ru.norretia.elscuf.fixer.factory.version;

/**
 * The most basic interface of the version parts, a version part defines
 * a single version component
 */
public interface IVersionPart {
    /**
     * Returns source version part
     *
     * @return source version part
     */
    public String getSrcPart();

    /**
     * Returns version part int value
     *
     * @return version part int value
     */
    public int getValue();

    /**
     * Returns is version part a range
     *
     * @return true if version part a range, else false
     */
    public boolean isRange();
}
