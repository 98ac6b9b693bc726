package ru.norretia.elscuf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;
import java.util.Properties;

import ru.norretia.elscuf.eclipse.exception.ExtractInfoException;
import ru.norretia.elscuf.fixer.exception.PatchException;

/**
 * Patch info wrapper
 */
public class PatchInfo {

	/**
	 * The patch record is a properties file with this name in the Eclipse root directory.
	 */
	private static final String NAME = ".elscuf";

	private static final String BACKUP = "backup";

	private static final String FIXER_CLASS = "fixerClass";

	private static final String BUILD = "build";

	private static final String PATCH_DATE = "patchDate";

	private final Properties properties = new Properties();

	private final File patchInfoFile;

	/**
	 * Constructor
	 * 
	 * @param eclipseDir
	 * @throws ExtractInfoException
	 */
	public PatchInfo(String eclipseDir) throws ExtractInfoException {
		// If there is no record file, the properties stay empty and the installation counts as not
		// patched.
		patchInfoFile = new File(eclipseDir, NAME);
		if (patchInfoFile.exists()) {
			try (InputStream stream = new FileInputStream(patchInfoFile)) {
				properties.load(stream);
			} catch (IOException e) {
				throw new ExtractInfoException("Failed to extract previous patch info", e);
			}
		}
	}

	/**
	 * Get patch status of Eclipse installation
	 * 
	 * @param swtJar
	 * @return
	 */
	public PatchStatus getPatchStatus(File swtJar) {
		// A missing backup entry and an empty one both mean NOT_PATCHED.
		String backup = Optional.ofNullable(properties.getProperty(BACKUP)).orElse("");
		if (backup.isEmpty()) {
			return PatchStatus.NOT_PATCHED;
		}

		// The backup path is the jar path plus ".bak", so it contains the current jar name only
		// when this same jar was patched. After an SWT update to a differently named jar the
		// result is PATCHED_VERSION.
		return backup.contains(swtJar.getName()) ? PatchStatus.PATCHED : PatchStatus.PATCHED_VERSION;
	}

	/**
	 * Get backup SWT jar path
	 * 
	 * @return
	 */
	public String getBackup() {
		return properties.getProperty(BACKUP);
	}

	/**
	 * Set backup SWT jar path
	 * 
	 * @param fileName
	 */
	public void setBackup(String fileName) {
		properties.setProperty(BACKUP, fileName);
	}

	/**
	 * Get fixer class
	 * 
	 * @return
	 */
	public String getFixerClass() {
		return properties.getProperty(FIXER_CLASS);
	}

	/**
	 * Set fixer class
	 * 
	 * @param fixerClass
	 */
	public void setFixerClass(String fixerClass) {
		properties.setProperty(FIXER_CLASS, fixerClass);
	}

	/**
	 * Get previously used build
	 * 
	 * @return
	 */
	public String getBuild() {
		return properties.getProperty(BUILD);
	}

	/**
	 * Set previously used build info
	 * 
	 * @param build
	 */
	public void setBuild(String build) {
		properties.setProperty(BUILD, build);
	}

	/**
	 * Get patch date
	 * 
	 * @return
	 */
	public String getPatchDate() {
		return properties.getProperty(PATCH_DATE);
	}

	/**
	 * Set patch date
	 * 
	 * @param date
	 */
	public void setPatchDate(Date date) {
		// Uses the short date and time form of the default locale. The stored text is only read
		// back for display.
		DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
		properties.setProperty(PATCH_DATE, dateFormat.format(date));
	}

	/**
	 * Clear properties
	 */
	public void clear() {
		// After clear and save the file holds no keys, so the status becomes NOT_PATCHED.
		properties.clear();
	}

	/**
	 * Save changes
	 * 
	 * @throws PatchException
	 */
	public void save() throws PatchException {
		// Rewrites the whole file from the current properties.
		try (OutputStream stream = new FileOutputStream(patchInfoFile)) {
			properties.store(stream, null);
		} catch (IOException e) {
			throw new PatchException("Failed to save patch info", e);
		}
	}

	/**
	 * Patch status
	 * 
	 */
	public enum PatchStatus {
		/**
		 * PATCHED means the recorded backup belongs to the current SWT jar, PATCHED_VERSION means
		 * a backup is recorded for another jar, and NOT_PATCHED means no backup is recorded.
		 */
		PATCHED, PATCHED_VERSION, NOT_PATCHED;
	}
}
