/*
 * Implements the 'restore' command. It copies the '.bak' SWT jar back over the current jar, then
 * empties the patch info file and saves it. The restore happens only when the recorded backup
 * names the current jar; otherwise an explanatory message is logged and nothing changes.
 */
package ru.norretia.elscuf.commands;

import com.beust.jcommander.Parameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

import ru.norretia.elscuf.PatchInfo;
import ru.norretia.elscuf.PatchInfo.PatchStatus;
import ru.norretia.elscuf.eclipse.EclipseInfoExtractor;
import ru.norretia.elscuf.eclipse.exception.ExtractInfoException;
import ru.norretia.elscuf.fixer.exception.PatchException;
import ru.norretia.elscuf.util.IOUtils;
import ru.norretia.elscuf.util.logging.LogUtil;

/**
 * Restore command
 * 
 */
@Parameters(commandNames = "restore", commandDescription = "Restore Eclipse from backup")
public class RestoreCommand extends AbstractCommand {

	/* (non-Javadoc)
	 * @see ru.norretia.elscuf.commands.AbstractCommand#doExecute()
	 */
	@Override
	protected void doExecute() {
		String eclipseDir = getEclipseDirectory();
		EclipseInfoExtractor extractor = new EclipseInfoExtractor(eclipseDir);

		try {
			PatchStatus status = extractor.getPatchInfo().getPatchStatus(extractor.getSWTJar());
			// PATCHED_VERSION is refused because the backup belongs to a jar with a different
			// name, and copying it would replace the current jar.
			switch (status) {
			case PATCHED:
				restore(extractor);
				break;
			case PATCHED_VERSION:
				log.log(Level.INFO, "Newest Eclipse version has not been patched yet. There is no way to restore existing backup. Use 'info' command for details");
				return;
			case NOT_PATCHED:
				log.log(Level.INFO, "Eclipse has not been patched yet. There is no backup to restore. Use 'info' command for details");
				return;
			default:
			}
			// This line is reached only after a successful restore, because the other cases
			// return.
			log.info("Restoring complete");
		} catch (ExtractInfoException e1) {
			log.log(Level.SEVERE, e1, LogUtil.msg("Failed to restore due to error in extract info from Eclipse installation directory {0}", eclipseDir));
		} catch (PatchException e2) {
			log.log(Level.SEVERE, e2, LogUtil.msg("Failed to restore Eclipse installation: {0}", eclipseDir));
		}
	}

	private void restore(EclipseInfoExtractor extractor) throws ExtractInfoException, PatchException {
		File origSWT = extractor.getSWTJar();
		File backupSWT = new File(getBackupName(extractor));

		// The backup path is derived again from the current jar path instead of being read from
		// the patch info.
		try (InputStream restoreIn = new FileInputStream(backupSWT); 
			 OutputStream restoreOut = new FileOutputStream(origSWT)) {
			IOUtils.copy(restoreIn, restoreOut);
		} catch (IOException e) {
			throw new PatchException(String.format("Failed to restore backup of SWT jar file: %s", backupSWT.getPath()), e);
		}

		PatchInfo patchInfo = extractor.getPatchInfo();
		// Clearing and saving leaves an empty properties file, so later status checks report
		// NOT_PATCHED; the .bak file itself stays on disk.
		patchInfo.clear();
		patchInfo.save();
	}
}
