package ru.norretia.elscuf;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs, run through {@link EclipseShortCutFixer#main} as a user runs them, on a copy of stubs/eclipse
 * that holds the real SWT 3.107.0 jar.
 */
public class EclipseShortCutFixerTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private String eclipseDir;

	private Path swtJar;

	@Before
	public void copyStandInEclipse() throws Exception {
		Path root = temp.getRoot().toPath();
		for (String file : new String[] { "configuration/config.ini", "configuration/org.eclipse.equinox.simpleconfigurator/bundles.info" }) {
			Files.createDirectories(root.resolve(file).getParent());
			Files.copy(Paths.get("stubs/eclipse", file), root.resolve(file));
		}
		URL widget = getClass().getClassLoader().getResource("org/eclipse/swt/widgets/Widget.class");
		Path fetched = Paths.get(((JarURLConnection) widget.openConnection()).getJarFileURL().toURI());
		swtJar = root.resolve("plugins/org.eclipse.swt.gtk.linux.x86_64-3.107.0.jar");
		Files.createDirectories(swtJar.getParent());
		Files.copy(fetched, swtJar);
		eclipseDir = root.toString();
	}

	@Test
	public void usageListsTheCommands() throws Exception {
		String out = run();
		assertThat(out, containsString("Usage: EclipseShortCutFixer"));
		assertThat(out, containsString("info"));
		assertThat(out, containsString("patch"));
		assertThat(out, containsString("restore"));
	}

	@Test
	public void infoReportsEclipseSwtAndFixer() throws Exception {
		String out = run("info", eclipseDir);
		assertThat(out, containsString("Eclipse version : 4.8.0"));
		assertThat(out, containsString("Architecture    : x86_64"));
		assertThat(out, containsString("SWT jar version : 3.107.0.v20180611-0422"));
		assertThat(out, containsString("Fixer to be used: ru.norretia.elscuf.fixer.EclipseMPFixer[4.5.x-4.8.x]"));
		assertThat(out, containsString("Patch status    : not patched yet"));
	}

	/**
	 * Run the program as a new JVM would: its classes are loaded afresh, so no option stays from the last run.
	 */
	private static String run(String... args) throws Exception {
		List<URL> classPath = new ArrayList<>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			classPath.add(new File(entry).toURI().toURL());
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		PrintStream out = System.out;
		PrintStream err = System.err;
		try (URLClassLoader program = new URLClassLoader(classPath.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
			System.setOut(new PrintStream(output, true));
			System.setErr(System.out);
			program.loadClass(EclipseShortCutFixer.class.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return output.toString();
	}
}
