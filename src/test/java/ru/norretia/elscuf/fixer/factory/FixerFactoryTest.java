/*
 * Checks how FixerFactory.getFixer picks a fixer from an Eclipse version and the SWT jar, with and
 * without forcing. Without force only a fixer whose range holds the version is returned; with
 * force, a version beyond every range still gets a fixer.
 */
package ru.norretia.elscuf.fixer.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.net.JarURLConnection;
import java.util.jar.JarFile;

import org.junit.Test;

import ru.norretia.elscuf.fixer.EclipseMNFixer;
import ru.norretia.elscuf.fixer.EclipseMPFixer;

/**
 * The choice of a fixer by the version ranges of the registered fixers.
 */
public class FixerFactoryTest {

    private final FixerFactory factory = FixerFactory.getInstance();

    @Test
    public void choosesTheNarrowestMatchingOrForcedNearestFixer() throws Exception {
        // Opens the SWT jar that Widget.class is loaded from on the test class path, since
        // getFixer takes the jar alongside the version.
        JarFile swtJar = new JarFile(new File(((JarURLConnection) getClass().getClassLoader()
                .getResource("org/eclipse/swt/widgets/Widget.class").openConnection()).getJarFileURL().toURI()));
        // 4.6.3 also lies inside the 4.5.x-4.8.x range of EclipseMPFixer, yet EclipseMNFixer is
        // expected.
        assertEquals(EclipseMNFixer.class, factory.getFixer("4.6.3", swtJar, false).get().getClass());
        assertEquals(EclipseMPFixer.class, factory.getFixer("4.7.0", swtJar, false).get().getClass());
        // 4.9.0 is past every range: without force the result is empty, with force the nearest
        // fixer, EclipseMPFixer, is returned.
        assertFalse(factory.getFixer("4.9.0", swtJar, false).isPresent());
        assertEquals(EclipseMPFixer.class, factory.getFixer("4.9.0", swtJar, true).get().getClass());
    }
}
