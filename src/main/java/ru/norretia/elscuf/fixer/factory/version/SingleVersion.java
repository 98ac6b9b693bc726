/*
 * Holds a three-part version whose parts may be x; it acts as both its own bounds, so an x part
 * counts as 0 on the left and as the maximum on the right, and "1.2.x" matches any 1.2.n.
 */
package ru.norretia.elscuf.fixer.factory.version;

import java.util.regex.Matcher;

/**
 * Implementation of a version
 */
@Version(pattern = "^(\\d+|x)\\.(\\d+|x)\\.(\\d+|x)$")
public class SingleVersion extends AbstractVersion {

    /**
     * Constructor
     *
     * @param versionMatcher version matcher
     */
    public SingleVersion(Matcher versionMatcher) {
        super(versionMatcher);
    }

    @Override
    protected void initVersionParts() {
        // Groups start at 1; the pattern has three.
        for (int i = 1; i <= versionMatcher.groupCount(); i++) {
            IVersionPart versionPart = new VersionPart(versionMatcher.group(i));
            versionParts.add(versionPart);
        }
    }

    @Override
    protected IVersion getLeftBoundVersion() {
        return this;
    }

    @Override
    protected IVersion getRightBoundVersion() {
        return this;
    }

    @Override
    protected boolean validateVersion(IVersion version) {
        // Only a target with the same part count, three, can be matched.
        return version.getVersionParts().size() == versionParts.size();
    }
}
