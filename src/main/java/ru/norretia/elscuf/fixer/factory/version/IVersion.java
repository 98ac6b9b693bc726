package ru.norretia.elscuf.fixer.factory.version;

import java.util.List;

import ru.norretia.elscuf.util.math.IntNum;

/**
 * Basic interface of the version class, a version
 * is a unit that holds the actual version used for matching
 */
public interface IVersion {

    /**
     * Returns version parts list
     *
     * @return version parts list
     */
    public List<IVersionPart> getVersionParts();

    /**
     * Returns length between version borders
     *
     * @return version borders length
     */
    public IntNum getLength();

    /**
     * Checks against version matching and calculates the distance to the target version
     *
     * @param version target version
     * @return Match Object
     */
    public Match match(IVersion version);

    /**
     * A container class that holds the match information
     */
    public class Match {
        /**
         * Set only by the constructor and without setters, so a Match does not change after
         * creation.
         */
        private boolean match;
        private IntNum distance;

        /**
         * A match can still have a nonzero distance when the target lies inside a range rather
         * than on a bound.
         */
        public Match(boolean match, IntNum distance) {
            this.match = match;
            this.distance = distance;
        }

        /**
         * Indicates whether the version matched the target version
         *
         * @return true if matched, else false
         */
        public boolean match() {
            return match;
        }

        /**
         * Indicates the distance between the version and the target version
         *
         * @return distance to the target version
         */
        public IntNum getDistance() {
            return distance;
        }
    }
}
