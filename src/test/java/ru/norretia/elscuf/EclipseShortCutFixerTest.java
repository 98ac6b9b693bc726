/*
 * Runs the info, patch and restore commands of EclipseShortCutFixer end to end through its main
 * method. Before every test a fresh Eclipse directory is built under a temporary folder from two
 * configuration files and the SWT jar found on the test class path. Assertions read the printed
 * text, the jar and its .bak copy, and the .elscuf file the program leaves in that directory. The
 * patch test also parses the patched Widget class with ASM and loads the injected translator to
 * call it. TemporaryFolder gives each test its own directory, so no test sees another's files.
 */
package ru.norretia.elscuf;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * The jobs, run through {@link EclipseShortCutFixer#main} as a user runs them, on a copy of stubs/eclipse
 * that holds the real SWT 3.107.0 jar.
 */
public class EclipseShortCutFixerTest {

	/**
	 * Internal name with slashes, the form ASM reports owners in; it is turned into a binary name
	 * before class loading.
	 */
	private static final String TRANSLATOR = "org/sourceforge/lesch/util/HardwareKeycodeTranslator";

	/**
	 * JUnit creates and deletes a new root directory around each test, so every test starts from
	 * an unpatched jar.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Absolute path of the temporary Eclipse root, passed to the program as its last argument.
	 */
	private String eclipseDir;

	private Path swtJar;

	/**
	 * Where the program is expected to keep its copy of the jar: the jar path with ".bak"
	 * appended.
	 */
	private Path backup;

	/**
	 * Bytes of the unpatched jar, compared later with the backup and with the jar after restore.
	 */
	private byte[] original;

	@Before
	public void copyStandInEclipse() throws Exception {
		Path root = temp.getRoot().toPath();
		// Only config.ini and bundles.info are copied; the info and patch commands evidently need
		// nothing else from the stubs.
		for (String file : new String[] { "configuration/config.ini", "configuration/org.eclipse.equinox.simpleconfigurator/bundles.info" }) {
			Files.createDirectories(root.resolve(file).getParent());
			Files.copy(Paths.get("stubs/eclipse", file), root.resolve(file));
		}
		URL widget = getClass().getClassLoader().getResource("org/eclipse/swt/widgets/Widget.class");
		// Finds the jar holding Widget.class on the test class path; the cast holds only while
		// that class comes from a jar, not from a directory.
		Path fetched = Paths.get(((JarURLConnection) widget.openConnection()).getJarFileURL().toURI());
		swtJar = root.resolve("plugins/org.eclipse.swt.gtk.linux.x86_64-3.107.0.jar");
		backup = Paths.get(swtJar + ".bak");
		Files.createDirectories(swtJar.getParent());
		Files.copy(fetched, swtJar);
		original = Files.readAllBytes(swtJar);
		eclipseDir = root.toString();
	}

	@Test
	public void usageListsTheCommands() throws Exception {
		// With no arguments the program is expected to print its usage.
		String out = run();
		assertThat(out, containsString("Usage: EclipseShortCutFixer"));
		assertThat(out, containsString("info"));
		assertThat(out, containsString("patch"));
		assertThat(out, containsString("restore"));
	}

	@Test
	public void infoReportsEclipseSwtAndFixer() throws Exception {
		// The expected values come from the copied config.ini and from the manifest of the SWT
		// jar.
		String out = run("info", eclipseDir);
		assertThat(out, containsString("Eclipse version : 4.8.0"));
		assertThat(out, containsString("Architecture    : x86_64"));
		assertThat(out, containsString("SWT jar version : 3.107.0.v20180611-0422"));
		assertThat(out, containsString("Fixer to be used: ru.norretia.elscuf.fixer.EclipseMPFixer[4.5.x-4.8.x]"));
		assertThat(out, containsString("Patch status    : not patched yet"));
	}

	@Test
	public void patchInjectsTheTranslatorIntoSetKeyState() throws Exception {
		assertThat(run("patch", eclipseDir), containsString("Patching successfully complete!"));
		assertArrayEquals(original, Files.readAllBytes(backup));

		// One-element array slots let the anonymous visitors set flags: slot 0 for the
		// translateKey call inside setKeyState, slot 1 for the source file name.
		final boolean[] found = { false, false };
		try (ZipFile jar = new ZipFile(swtJar.toFile())) {
			// Flags 0 make ASM parse everything, debug attributes included, so visitSource is
			// reached.
			new ClassReader(jar.getInputStream(jar.getEntry("org/eclipse/swt/widgets/Widget.class"))).accept(new ClassVisitor(Opcodes.ASM9) {
				@Override
				public void visitSource(String source, String debug) {
					// Stack traces through the patched Widget still name its source
					found[1] = "Widget.java".equals(source);
				}

				@Override
				public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
					// Returning null makes ASM skip the bodies of every method except setKeyState.
					return !"setKeyState".equals(name) ? null : new MethodVisitor(Opcodes.ASM9) {
						@Override
						public void visitMethodInsn(int opcode, String owner, String method, String mdesc, boolean itf) {
							found[0] |= TRANSLATOR.equals(owner) && "translateKey".equals(method);
						}
					};
				}
			}, 0);
			// A class file opens with a four-byte magic number and a two-byte minor version; the
			// third field read is the major version, and 51 means Java 7.
			DataInputStream translator = new DataInputStream(jar.getInputStream(jar.getEntry(TRANSLATOR + ".class")));
			translator.readInt();
			translator.readUnsignedShort();
			assertEquals(51, translator.readUnsignedShort());
		}
		assertTrue(found[0]);
		assertTrue(found[1]);
		// In the patched Eclipse, the key of Cyrillic 'с' (X11 keycode 54) gives Latin 'c', so Ctrl+C works
		try (URLClassLoader swt = new URLClassLoader(new URL[] { swtJar.toUri().toURL() }, null)) {
			// A loader with no parent resolves the translator only from the patched jar, not from
			// the test class path.
			Method translateKey = swt.loadClass(TRANSLATOR.replace('/', '.')).getMethod("translateKey", int.class, int.class);
			// Key code 0 means SWT found none; in the stubs' translator, keycode 54 minus the
			// bottom row start 52 gives index 2 of "zxcvbnm,./", which is 'c'.
			assertEquals((int) 'c', translateKey.invoke(null, 0, 54));
		}
		// The program records in .elscuf which fixer class patched the jar.
		assertThat(patchInfo(), containsString("fixerClass=ru.norretia.elscuf.fixer.EclipseMPFixer"));
		assertThat(run("patch", eclipseDir), containsString("Eclipse has been patched already"));
		// The same installation, its directory typed relative to the working one
		String relative = Paths.get("").toAbsolutePath().relativize(Paths.get(eclipseDir)).toString();
		// A relative path to the same directory must be recognized as the installation already
		// patched.
		assertThat(run("patch", relative), containsString("Eclipse has been patched already"));
		// Repeated patch runs must not replace the backup with the already patched jar.
		assertArrayEquals(original, Files.readAllBytes(backup));
	}

	@Test
	public void restoreBringsBackTheOriginalJar() throws Exception {
		run("patch", eclipseDir);
		assertThat(run("restore", eclipseDir), containsString("Restoring complete"));
		assertArrayEquals(original, Files.readAllBytes(swtJar));
		assertThat(patchInfo(), not(containsString("backup")));
		assertThat(run("restore", eclipseDir), containsString("There is no backup to restore"));
	}

	@Test
	public void patchUseWithoutForceWritesNothing() throws Exception {
		// Naming a fixer with -u alone is rejected before anything is written, so neither a backup
		// nor .elscuf appears.
		assertThat(run("patch", "-u", "ru.norretia.elscuf.fixer.EclipseMNFixer", eclipseDir), containsString("Invalid command arguments"));
		assertFalse(Files.exists(backup));
		assertFalse(new File(eclipseDir, ".elscuf").exists());
	}

	@Test
	public void patchWithoutApplicableFixerLeavesTheJar() throws Exception {
		Path config = Paths.get(eclipseDir, "configuration/config.ini");
		// Replacing config.ini makes the version 4.9.0, outside every fixer's range, as
		// FixerFactoryTest also expects without force.
		Files.write(config, "eclipse.buildId=4.9.0.I20180906-0745\n".getBytes(StandardCharsets.ISO_8859_1));
		assertThat(run("patch", eclipseDir), containsString("There are no fixers, that can be used to patch Eclipse"));
		assertArrayEquals(original, Files.readAllBytes(swtJar));
	}

	@Test
	public void restoreRefusesWhenAnotherSwtJarIsInstalled() throws Exception {
		run("patch", eclipseDir);
		Path bundles = Paths.get(eclipseDir, "configuration/org.eclipse.equinox.simpleconfigurator/bundles.info");
		// bundles.info now points to another SWT version at another path, so the installed jar no
		// longer matches the patched one.
		Files.write(bundles, "org.eclipse.swt.gtk.linux.x86_64,3.108.0,plugins/swt-3.108.0.jar,4,false\n".getBytes(StandardCharsets.ISO_8859_1));
		assertThat(run("restore", eclipseDir), containsString("Newest Eclipse version has not been patched yet"));
	}

	private String patchInfo() throws Exception {
		// ISO-8859-1 maps each byte to one character, so decoding never fails whatever the file
		// holds.
		return new String(Files.readAllBytes(Paths.get(eclipseDir, ".elscuf")), StandardCharsets.ISO_8859_1);
	}

	/**
	 * Run the program as a new JVM would: its classes are loaded afresh, so no option stays from the last run.
	 */
	private static String run(String... args) throws Exception {
		// Rebuilding the class path as URLs lets a new loader load the program's classes again,
		// with fresh static state.
		List<URL> classPath = new ArrayList<>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			classPath.add(new File(entry).toURI().toURL());
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		PrintStream out = System.out;
		PrintStream err = System.err;
		// The platform loader as parent keeps JDK classes shared while the program and its
		// libraries come from this loader alone.
		try (URLClassLoader program = new URLClassLoader(classPath.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
			System.setOut(new PrintStream(output, true));
			// Error output goes into the same buffer, so messages printed to System.err can be
			// asserted too.
			System.setErr(System.out);
			// The cast to Object passes the array as main's single argument instead of spreading
			// it as varargs.
			program.loadClass(EclipseShortCutFixer.class.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return output.toString();
	}
}
