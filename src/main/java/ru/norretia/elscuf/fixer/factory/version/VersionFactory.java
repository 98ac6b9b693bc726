package ru.norretia.elscuf.fixer.factory.version;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.norretia.elscuf.util.ConfigFactory;
import ru.norretia.elscuf.util.ReflectionUtils;

/**
 * Factory to get a valid version instance for a specified Eclipse version.
 * Factory selects a version by matching the pattern of its {@link Version} annotation
 */
public class VersionFactory {
    /**
     * Created eagerly; RangeVersion calls back into this instance while parsing its halves.
     */
    private static final VersionFactory INSTANCE = new VersionFactory();
    public static VersionFactory getInstance() { return INSTANCE; }

    private final Collection<Class<? extends IVersion>> versionClasses = ConfigFactory.getInstance()
            .getClasses(ConfigFactory.ClassesConfig.VERSIONS);

    /**
     * Creates and returns version implementation for the specified Eclipse version string
     *
     * @param version version string such as 1.2.7
     * @return {@link IVersion} instance
     */
    public IVersion getVersion(String version) {
        for (Class<? extends IVersion> versionClass : versionClasses) {
            // Every configured class must carry @Version, otherwise getAnnotation returns null
            // here.
            String patternStr = versionClass.getAnnotation(Version.class).pattern();
            // Case-insensitive, so "X" is accepted like "x", matching VersionPart.
            Pattern pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(version);
            // Patterns are anchored; the first matching class in configuration order wins.
            if (matcher.matches()) {
                return ReflectionUtils.getInstance(matcher, versionClass);
            }
        }
        throw new RuntimeException("Failed to find matching version implementation for " + version);
    }
}
