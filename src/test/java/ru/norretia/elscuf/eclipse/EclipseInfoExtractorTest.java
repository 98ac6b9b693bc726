/*
 * Checks that getEclipseVersion throws ExtractInfoException when config.ini is absent, and when
 * its eclipse.buildId holds only a build qualifier with no numeric version.
 */
package ru.norretia.elscuf.eclipse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.norretia.elscuf.eclipse.exception.ExtractInfoException;

/**
 * Eclipse versions that can't be read.
 */
public class EclipseInfoExtractorTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test(expected = ExtractInfoException.class)
	public void missingConfigIniFails() throws Exception {
		// The empty temporary root has no configuration directory at all.
		new EclipseInfoExtractor(temp.getRoot().getPath()).getEclipseVersion();
	}

	@Test(expected = ExtractInfoException.class)
	public void buildIdThatIsNoVersionFails() throws Exception {
		File config = new File(temp.newFolder("configuration"), "config.ini");
		// Unlike "4.9.0.I20180906-0745", this build id has no leading version numbers to read.
		Files.write(config.toPath(), "eclipse.buildId=I20180611-0500\n".getBytes(StandardCharsets.ISO_8859_1));
		new EclipseInfoExtractor(temp.getRoot().getPath()).getEclipseVersion();
	}
}
