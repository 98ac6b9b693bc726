/*
 * Implements the 'patch' command. It copies the current SWT jar to a '.bak' file beside it, picks
 * a fixer that reads from that copy, records the patch details in the installation's patch info
 * file, and then overwrites the original jar with the fixer's output. The fixer is chosen either
 * by class name with -u, which is allowed only together with -f, or by the factory from the
 * Eclipse version and the jar. An installation whose recorded backup already names the current jar
 * is left untouched. Extraction and patch failures are logged as SEVERE rather than thrown.
 */
package ru.norretia.elscuf.commands;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.logging.Level;

import ru.norretia.elscuf.EclipseShortCutFixer;
import ru.norretia.elscuf.PatchInfo;
import ru.norretia.elscuf.PatchInfo.PatchStatus;
import ru.norretia.elscuf.eclipse.EclipseInfoExtractor;
import ru.norretia.elscuf.eclipse.exception.ExtractInfoException;
import ru.norretia.elscuf.fixer.IFixer;
import ru.norretia.elscuf.fixer.exception.PatchException;
import ru.norretia.elscuf.fixer.factory.FixerFactory;
import ru.norretia.elscuf.util.IOUtils;
import ru.norretia.elscuf.util.logging.LogUtil;

/**
 * Patch command
 * 
 */
@Parameters(commandNames = "patch", commandDescription = "Patch Eclipse")
public class PatchCommand extends AbstractCommand {

	/**
	 * Command parameters
	 */
	@Parameter(names = { "-u", "--use" }, description = "Use specified fixer without any checks. Required to specify -f or --force option. Use it on Your own risk")
	private String fixerClassName;

	@Parameter(names = { "-f", "--force" }, description = "Use best applicable fixer without checking range")
	private Boolean force = false;

	/* (non-Javadoc)
	 * @see ru.norretia.elscuf.commands.AbstractCommand#doExecute()
	 */
	@Override
	protected void doExecute() {
		if (!validateCommand()) {
			return;
		}

		String eclipseDir = getEclipseDirectory();
		EclipseInfoExtractor extractor = new EclipseInfoExtractor(eclipseDir);

		try {
			File origSWT = extractor.getSWTJar();
			File backupSWT = new File(getBackupName(extractor));
			// Only PATCHED stops here. PATCHED_VERSION, a backup recorded for a different jar
			// name, is patched again and its record replaced.
			if (extractor.getPatchInfo().getPatchStatus(origSWT) == PatchStatus.PATCHED) {
				log.info("Eclipse has been patched already. Use 'info' command for details");
				return;
			}

			// The backup has to exist first, because the fixer reads from it while the original is
			// rewritten.
			backup(origSWT, backupSWT);
			patch(extractor, origSWT, backupSWT);
			log.info("Patching successfully complete!");
		} catch (ExtractInfoException e1) {
			log.log(Level.SEVERE, e1, LogUtil.msg("Failed to patch due to error in extract info from Eclipse installation directory {0}", eclipseDir));
		} catch (PatchException e2) {
			log.log(Level.SEVERE, e2, LogUtil.msg("Failed to patch Eclipse installation: {0}", eclipseDir));
		}
	}

	private boolean validateCommand() {
		// The arguments are valid when -u is absent or empty, or when -f is set; '-u X' alone
		// fails, while '-u X -f' passes.
		boolean result = (fixerClassName == null || fixerClassName.isEmpty()) || force;
		if (!result) {
			log.info("Invalid command arguments: -u or --use option must be specified with -f or --force option");
		}
		return result;
	}

	private void backup(File origSWT, File backupSWT) throws PatchException {
		log.fine(LogUtil.msg("Start backuping {0} to {1}", origSWT, backupSWT));
		try (InputStream backupIn = new FileInputStream(origSWT); 
			 OutputStream backupOut = new FileOutputStream(backupSWT)) {
			IOUtils.copy(backupIn, backupOut);
		} catch (IOException e) {
			throw new PatchException(String.format("Failed to create backup of SWT jar file: %s", origSWT.getPath()), e);
		}
		log.fine("End backuping");
	}

	private void patch(EclipseInfoExtractor extractor, File origSWT, File backupSWT) throws ExtractInfoException, PatchException {
		log.fine(LogUtil.msg("Start patching {0}", origSWT));
		// The fixer reads the backup and not the original, because the output stream below
		// truncates the original.
		try (JarFile swtJar = new JarFile(backupSWT)) {
			String eclipseVers = extractor.getEclipseVersion();
			FixerFactory factory = FixerFactory.getInstance();
			IFixer fixer;
			if (fixerClassName != null && !fixerClassName.isEmpty()) {
				fixer = getFixer(() -> factory.getFixerByClassName(fixerClassName, swtJar), String.format("There is no fixer %s, specified by -u or --use option", fixerClassName));
			} else {
				fixer = getFixer(() -> factory.getFixer(eclipseVers, swtJar, force), "There are no fixers, that can be used to patch Eclipse");
			}

			log.info(LogUtil.msg("Using fixer: {0}", getFixerClassInfo(fixer.getClass())));
			// Patch info is saved before the jar is written, so a failure while writing still
			// leaves a record of the backup for restore.
			savePatchInfo(extractor, fixer);
			// Opening this stream truncates the original jar, so from here the backup is the only
			// intact copy.
			try (JarOutputStream out = new JarOutputStream(new FileOutputStream(origSWT))) {
				fixer.fix(out);
			}
		} catch (IOException e) {
			throw new PatchException(String.format("Failed to read/write SWT jar file: %s", origSWT.getPath()), e);
		}
		log.fine("End patching");
	}

	private IFixer getFixer(Supplier<Optional<IFixer>> fixerGetter, String errorText) throws PatchException {
		// An empty Optional becomes a PatchException carrying the given message, which doExecute
		// then logs.
		return fixerGetter.get().orElseThrow(() -> new PatchException(errorText));
	}

	private void savePatchInfo(EclipseInfoExtractor extractor, IFixer fixer) throws ExtractInfoException, PatchException {
		PatchInfo patchInfo = extractor.getPatchInfo();
		patchInfo.setBackup(getBackupName(extractor));
		patchInfo.setFixerClass(getFixerClassInfo(fixer.getClass()));
		patchInfo.setBuild(EclipseShortCutFixer.getBuild());
		patchInfo.setPatchDate(new Date());
		patchInfo.save();
	}
}
