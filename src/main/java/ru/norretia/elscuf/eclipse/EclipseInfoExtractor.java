package ru.norretia.elscuf.eclipse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Properties;
import java.util.function.BinaryOperator;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.norretia.elscuf.PatchInfo;
import ru.norretia.elscuf.eclipse.exception.ExtractInfoException;

/**
 * Extractor of eclipse distribution information.
 */
public class EclipseInfoExtractor {

	/**
	 * Eclipse configuration file, contains the build id.
	 */
	private static final String CONFIG_FILE = "configuration/config.ini";

	/**
	 * Name of the property, that contains the build name.
	 */
	private static final String BUILD_PROP_NAME = "eclipse.buildId";

	/**
	 * Pattern of the correct eclipse build version.
	 */
	private static final Pattern VERSION_REGEXP = Pattern.compile("^(\\d+)\\.(\\d+)\\.(\\d+).*");

	/**
	 * Bundle file, contains information about SWT jar.
	 */
	private static final String BUNDLE_FILE = "configuration/org.eclipse.equinox.simpleconfigurator/bundles.info";

	/**
	 * Regexp for getting SWT jar file from bundle file.
	 */
	private static final Pattern SWT_JAR_REGEXP = Pattern.compile("^org\\.eclipse\\.swt\\.gtk\\.linux\\..*,(.*),.*,.*");

	/**
	 * Name of the SWT architecture property.
	 */
	private static final String SWT_ARCH_PROP_NAME = "SWT-Arch";

	/**
	 * Name of the SWT bundle version property.
	 */
	private static final String SWT_VERSION_PROP_NAME = "Bundle-Version";

	/**
	 * Eclipse distribution directory.
	 */
	private final String eclipseDir;

	/**
	 * SWT jar file.
	 */
	private File swtJar;

	/**
	 * Constructor
	 * 
	 * @param eclipseDir
	 *            Eclipse distribution directory
	 */
	public EclipseInfoExtractor(String eclipseDir) {
		this.eclipseDir = eclipseDir;
	}

	/**
	 * Get Eclipse version.
	 * 
	 * @return Eclipse version
	 * @throws ExtractInfoException
	 */
	public String getEclipseVersion() throws ExtractInfoException {
		// A missing or unreadable config.ini surfaces as ExtractInfoException wrapping the
		// IOException.
		File configFile = new File(eclipseDir, CONFIG_FILE);
		Properties buildProp = new Properties();
		try (InputStream stream = new FileInputStream(configFile)) {
			buildProp.load(stream);
			String build = buildProp.getProperty(BUILD_PROP_NAME);
			if (build == null) {
				throw new ExtractInfoException("Failed to find Eclipse version in version property file");
			}
			Matcher vm = VERSION_REGEXP.matcher(build);
			// The build id must start with three dot-separated numbers; "4.7" alone is rejected.
			if (!vm.matches()) {
				throw new ExtractInfoException("Unexpected build version format: " + build);
			}
			// Only the first three numeric parts are kept, e.g. "4.7.3.abc" gives "4.7.3".
			return String.format("%s.%s.%s", vm.group(1), vm.group(2), vm.group(3));
		} catch (IOException e) {
			throw new ExtractInfoException("Failed to find Eclipse version", e);
		}
	}

	/**
	 * Get SWT jar file.
	 * 
	 * @return SWT jar file
	 * @throws ExtractInfoException
	 */
	public File getSWTJar() throws ExtractInfoException {
		// The result is cached after the first successful call; a failed call leaves it null, so
		// the next call reads the file again.
		if (swtJar == null){
			File bundleFile = new File(eclipseDir, BUNDLE_FILE);
			try (BufferedReader reader = new BufferedReader(new FileReader(bundleFile))) {
				// A set, so the same location listed twice counts once.
				Collection<String> swtJarNames = new HashSet<String>();
				String line = "";
				while ((line = reader.readLine()) != null) {
					// Greedy matching makes the group the third comma-separated field counted from
					// the end of the line.
					Matcher swtJarMatcher = SWT_JAR_REGEXP.matcher(line);
					if (swtJarMatcher.matches()) {
						swtJarNames.add(swtJarMatcher.group(1));
					}
				}
				if (swtJarNames.isEmpty()) {
					throw new ExtractInfoException("Failed to find SWT jar file path");
				}
				// With several matching lines the lexicographically greatest location wins,
				// compared as strings, not as versions.
				String swtJarName = swtJarNames.stream().reduce(BinaryOperator.maxBy(Comparator.naturalOrder())).get();
				// Stripping "file:" lets a URL-style location be tested as a plain path; relative
				// ones are resolved against the Eclipse directory.
				swtJar = new File(swtJarName.replace("file:", ""));
				if (!swtJar.isAbsolute()) {
					this.swtJar = new File(eclipseDir, swtJarName);
				}
			} catch (IOException e) {
				throw new ExtractInfoException("Failed to read Eclipse bundle file", e);
			}
		}
		return swtJar;
	}

	/**
	 * Get information of the SWT jar.
	 * 
	 * @param swtJar
	 *            SWT jar file
	 * @return Information about SWT jar
	 * @throws ExtractInfoException
	 */
	public SWTJarInfo getSWTJarInfo(JarFile swtJar) throws ExtractInfoException {
		try {
			Attributes atts = swtJar.getManifest().getMainAttributes();
			String architecture = atts.getValue(SWT_ARCH_PROP_NAME);
			// Both manifest attributes are required; either one missing fails the whole lookup.
			if (architecture == null) {
				throw new ExtractInfoException("Failed to find SWT jar architecture version in manifest");
			}
			String swtVersion = atts.getValue(SWT_VERSION_PROP_NAME);
			if (swtVersion == null) {
				throw new ExtractInfoException("Failed to find SWT jar version in manifest");
			}
			return new SWTJarInfo(architecture, swtVersion);
		} catch (IOException e) {
			throw new ExtractInfoException("Failed to read manifest in SWT jar file", e);
		}
	}

	/**
	 * Get information about installed patches.
	 * 
	 * @return Information about installed patches
	 * @throws ExtractInfoException
	 */
	public PatchInfo getPatchInfo() throws ExtractInfoException {
		return new PatchInfo(eclipseDir);
	}

}
