package ru.norretia.elscuf.fixer.factory.version;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import ru.norretia.elscuf.util.logging.LogUtil;
import ru.norretia.elscuf.util.math.IntNum;

/**
 * A version lies between a left and a right bound version. Range parts "x" count as LEFT_BOUND on
 * the left and RIGHT_BOUND on the right.
 */
public abstract class AbstractVersion implements IVersion {
    /**
     * Left incorrect version part default value
     */
    protected static final int LEFT_BOUND = 0;

    /**
     * Right incorrect version part default value
     */
    protected static final int RIGHT_BOUND = IntNum.MAX_DIGIT_VALUE;

    /**
     * Version matcher
     */
    protected final Matcher versionMatcher;

    /**
     * Version parts list
     */
    protected List<IVersionPart> versionParts = new ArrayList<>();

    /**
     * Version length
     */
    protected IntNum length = IntNum.ZERO;

    /**
     * Logger
     */
    protected final Logger log;

    /**
     * Source string representation
     */
    private final String srcVersion;

    /**
     * Constructor
     *
     * @param versionMatcher version matcher
     */
    public AbstractVersion(Matcher versionMatcher) {
        this.log = Logger.getLogger(LogUtil.logger(this));
        this.versionMatcher = versionMatcher;
        // group() is the whole matched string, kept as the toString result.
        this.srcVersion = versionMatcher.group();
        // Runs inside the superclass constructor, before subclass field initializers. Subclass
        // fields assigned here must have no initializer, or they are overwritten afterwards.
        initVersionParts();
        IntNum lBoundNum = IntNum.getNum(getVersionParts(getLeftBoundVersion(), LEFT_BOUND));
        IntNum rBoundNum = IntNum.getNum(getVersionParts(getRightBoundVersion(), RIGHT_BOUND));
        // For a fully numeric single version both lists are equal, so the length is zero; each "x"
        // widens it.
        length = IntNum.abs(lBoundNum.subtract(rBoundNum));
    }

    /**
     * Returns version parts list
     *
     * @return version parts
     */
    @Override
    public List<IVersionPart> getVersionParts() {
        return versionParts;
    }

    /**
     * Returns length between version borders
     *
     * @return version length
     */
    @Override
    public IntNum getLength() {
        return length;
    }

    /**
     * Returns source string version
     *
     * @return source string version
     */
    @Override
    public String toString() {
        return srcVersion;
    }

    /**
     * Checks against version matching and calculates the distance to the target version
     *
     * @param version target version
     * @return Match Object
     */
    @Override
    public Match match(IVersion version) {
        if (validateVersion(version)) {
            return doMatch(version);
        } else {
            throw new IllegalArgumentException("Illegal version argument");
        }
    }

    /**
     * Target version validating
     *
     * @param version target version
     * @return version validating status
     */
    protected abstract boolean validateVersion(IVersion version);

    /**
     * Left border version
     *
     * @return left border version
     */
    protected abstract IVersion getLeftBoundVersion();

    /**
     * Right border version
     *
     * @return right border version
     */
    protected abstract IVersion getRightBoundVersion();

    /**
     * Initializing the version parts list
     */
    protected abstract void initVersionParts();

    protected Match doMatch(IVersion version) {
        log.fine(LogUtil.msg("Start matching {0} version to {1} version", this, version));
        // Range parts of the target count as LEFT_BOUND.
        IntNum versionNum = IntNum.getNum(getVersionParts(version, LEFT_BOUND));
        IntNum lBoundNum = IntNum.getNum(getVersionParts(getLeftBoundVersion(), LEFT_BOUND));
        IntNum rBoundNum = IntNum.getNum(getVersionParts(getRightBoundVersion(), RIGHT_BOUND));
        IntNum lDist = lBoundNum.subtract(versionNum);
        IntNum rDist = rBoundNum.subtract(versionNum);
        // Distance to the nearest bound, never negative, and zero when the target sits exactly on
        // a bound.
        IntNum distance = IntNum.min(IntNum.abs(lDist), IntNum.abs(rDist));
        // Inclusive test: the target is not below the left bound and not above the right bound, by
        // IntNum ordering.
        boolean match = (lDist.compareTo(IntNum.ZERO) <= 0) && (rDist.compareTo(IntNum.ZERO) >= 0);
        log.fine(LogUtil.msg("Match: {0} ", match));
        log.fine(LogUtil.msg("Distance: {0} ", distance));
        log.fine("End matching versions");
        return new Match(match, distance);
    }

    /**
     * Returns all version parts
     *
     * @param version    source version
     * @param defaultVal default value
     * @return all version parts
     */
    private List<Integer> getVersionParts(IVersion version, int defaultVal) {
        return version.getVersionParts()
                .stream()
                .map(p -> getVersionPartValue(p, defaultVal))
                .collect(Collectors.toList());
    }

    /**
     * Returns version part value.
     *
     * @param versionPart version part
     * @param defaultVal  default value
     * @return version part value
     */
    private int getVersionPartValue(IVersionPart versionPart, int defaultVal) {
        // The stored UNDEFINED value of a range part is never used here.
        return versionPart.isRange() ? defaultVal : versionPart.getValue();
    }
}
