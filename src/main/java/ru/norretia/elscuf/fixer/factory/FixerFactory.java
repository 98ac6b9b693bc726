package ru.norretia.elscuf.fixer.factory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.jar.JarFile;
import java.util.logging.Logger;

import ru.norretia.elscuf.fixer.IFixer;
import ru.norretia.elscuf.fixer.factory.version.IVersion;
import ru.norretia.elscuf.fixer.factory.version.VersionFactory;
import ru.norretia.elscuf.util.ConfigFactory;
import ru.norretia.elscuf.util.ReflectionUtils;
import ru.norretia.elscuf.util.logging.LogUtil;

/**
 * A factory to get a valid fixer instance.
 * Auto detect fixer class and return valid instance.
 */
public class FixerFactory {
    /**
     * Created eagerly; if the constructor throws, class initialization fails on first use.
     */
    private static final FixerFactory INSTANCE = new FixerFactory();

    /**
     * Function to get {@link FixerFactory} instance
     *
     * @return fixer factory instance
     */
    public static FixerFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Replaced in the constructor by the configured classes.
     */
    private Collection<Class<? extends IFixer>> fixerClasses = new ArrayList<>();
    private final Logger log;

    /**
     * Retrieves the classes of the auto-registered fixers
     */
    public FixerFactory() {
        log = Logger.getLogger(LogUtil.logger(this));
        fixerClasses = ConfigFactory.getInstance().getClasses(ConfigFactory.ClassesConfig.FIXERS);
        // An empty configuration is rejected, so the min() in getFixer always has an element and
        // get() cannot fail.
        if (fixerClasses.isEmpty()) {
            throw new RuntimeException("No fixers found");
        }
    }

    /**
     * Return a valid fixer for the Eclipse SWT library specified
     *
     * @param eclipseVersion eclipse version
     * @param swtJar         {@link JarFile} instance of the Eclipse SWT library,
     * @param force          forcefully select a fixer even if none is matched
     * @return an instance of the selected fixer
     */
    public Optional<IFixer> getFixer(String eclipseVersion, JarFile swtJar, boolean force) {
        log.fine(LogUtil.msg("Start find best applicable fixer for Eclipse {0} version", eclipseVersion));
        log.fine(LogUtil.msg("Force find: {0}", force));
        List<FixerApplicableInfo> fixerApplicableInfos = new ArrayList<>(fixerClasses.size());
        VersionFactory versFactory = VersionFactory.getInstance();
        // Throws if the string matches no configured version pattern.
        IVersion targetVersion = versFactory.getVersion(eclipseVersion);

        for (Class<? extends IFixer> fixerClass : fixerClasses) {
            log.fine(LogUtil.msg("Processing {0} fixer...", fixerClass));
            String version = IFixer.getFixerVersion(fixerClass);
            IVersion fixerVersion = versFactory.getVersion(version);
            // May throw IllegalArgumentException when the fixer version and the target have
            // different part counts.
            IVersion.Match match = fixerVersion.match(targetVersion);
            fixerApplicableInfos.add(new FixerApplicableInfo(fixerClass, fixerVersion, match));
        }

        FixerApplicableInfo info = fixerApplicableInfos.stream()
                .min(getComparator(force))
                .get();
        IFixer result = null;
        // Without force, even the best candidate must really match, otherwise the result is empty.
        if (force || info.match.match()) {
            result = ReflectionUtils.getInstance(swtJar, info.fixerClass);
        }
        return Optional.ofNullable(result);
    }

    /**
     * Returns fixer instance at given class name
     *
     * @param className full class name
     * @param swtJar    jar file
     * @return fixer instance
     */
    public Optional<IFixer> getFixerByClassName(String className, JarFile swtJar) {
        // Empty when no registered class has exactly this name; the instance is created only for a
        // match.
        return fixerClasses.stream()
                .filter(f -> f.getName().equals(className))
                .map(f -> ReflectionUtils.<IFixer>getInstance(swtJar, f))
                .findAny();
    }

    /**
     * Returns all auto-registered fixer classes.
     *
     * @return fixer classes
     */
    public Collection<Class<? extends IFixer>> getFixerClasses() {
        // Read-only view; changes to the underlying collection still show through it.
        return Collections.unmodifiableCollection(fixerClasses);
    }

    /**
     * Returns fixers comparator. Used for select fixer with best approximation to target version
     *
     * @param force forcefully select a fixer even if none is matched
     * @return fixers comparator
     */
    private Comparator<FixerApplicableInfo> getComparator(boolean force) {
        // false sorts before true, so matching fixers come first. With force the key is constant,
        // so only distance and length decide.
        Comparator<FixerApplicableInfo> cmp = Comparator.comparing(inf -> force ? false : !inf.match.match());
        // Among equals, the nearest bound wins, then the narrower range with the smaller length.
        return cmp.thenComparing(inf -> inf.match.getDistance())
                .thenComparing(inf -> inf.version.getLength());
    }

    /**
     * Container class for fixer applicable information
     */
    private static class FixerApplicableInfo {
        private final Class<? extends IFixer> fixerClass;
        private final IVersion version;
        private final IVersion.Match match;

        /**
         * Keeps the parsed fixer version with its match against the target so the comparator does
         * not recompute them.
         */
        private FixerApplicableInfo(Class<? extends IFixer> fixerClass, IVersion version, IVersion.Match match) {
            this.fixerClass = fixerClass;
            this.version = version;
            this.match = match;
        }
    }
}
