package ru.norretia.elscuf.fixer.factory.version;

/**
 * Basic implementation of a version part
 */
public class VersionPart implements IVersionPart {

    /**
     * Used to specify the number of the version part as indefinite, e.g. 1.0.x
     */
    public static final String RANGE_SYMBOL = "x";

    /**
     * Used to indicate that the version part is indefinite
     */
    public static final int UNDEFINED = -1;

    /**
     * Source version part
     */
    private final String srcVersionPart;

    /**
     * The integer value of the source version part
     */
    private int value;

    /**
     * Stays false for numeric parts.
     */
    private boolean isRange;

    /**
     * Constructor, if a literal is specified of the version part,
     * it is parsed
     *
     * @param srcVersionPart source version part
     */
    public VersionPart(String srcVersionPart) {
        this.srcVersionPart = srcVersionPart;
        // Case-insensitive, consistent with the factory patterns.
        if (srcVersionPart.equalsIgnoreCase(RANGE_SYMBOL)) {
            isRange = true;
            value = UNDEFINED;
        } else {
            // Throws NumberFormatException for digit strings that exceed the int range.
            value = Integer.parseInt(srcVersionPart);
        }
    }

    @Override
    public String getSrcPart() {
        return srcVersionPart;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public boolean isRange() {
        return isRange;
    }
}
