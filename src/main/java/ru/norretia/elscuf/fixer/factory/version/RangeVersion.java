/*
 * Parses "a.b.c-d.e.f" into two bound versions, each built by VersionFactory, and keeps their six
 * parts as its own. AbstractVersion uses the left bound, with x parts as 0, and the right, with x
 * parts as the maximum digit, to measure length and decide matches.
 */
package ru.norretia.elscuf.fixer.factory.version;

import java.util.regex.Matcher;

/**
 * Implementation of a version range, used by fixers to indicate a broader range of Eclipse
 * versions
 */
@Version(pattern = "^(\\d+|x)\\.(\\d+|x)\\.(\\d+|x)-(\\d+|x)\\.(\\d+|x)\\.(\\d+|x)$")
public class RangeVersion extends AbstractVersion {

    /**
     * No initializers on purpose: initVersionParts assigns these from the superclass constructor,
     * and an initializer would run afterwards and overwrite them.
     */
    private IVersion leftVersion;
    private IVersion rightVersion;

    /**
     * Constructor
     *
     * @param versionMatcher version matcher
     */
    public RangeVersion(Matcher versionMatcher) {
        super(versionMatcher);
    }

    @Override
    protected void initVersionParts() {
        // Example: "1.0.x-2.3.x" splits into "1.0.x" and "2.3.x".
        String[] rangeVersionParts = versionMatcher.group().split("-");
        leftVersion = VersionFactory.getInstance().getVersion(rangeVersionParts[0]);
        rightVersion = VersionFactory.getInstance().getVersion(rangeVersionParts[1]);
        // Left parts come first, so the list holds six parts for a three-part bound.
        versionParts.addAll(leftVersion.getVersionParts());
        versionParts.addAll(rightVersion.getVersionParts());
    }

    @Override
    protected IVersion getLeftBoundVersion() {
        return leftVersion;
    }

    @Override
    protected IVersion getRightBoundVersion() {
        return rightVersion;
    }

    @Override
    protected boolean validateVersion(IVersion version) {
        int count = version.getVersionParts().size();
        // The target must have as many parts as each bound, so a three-part version passes while a
        // six-part range is rejected.
        return count == leftVersion.getVersionParts().size()
                && count == rightVersion.getVersionParts().size();
    }
}
