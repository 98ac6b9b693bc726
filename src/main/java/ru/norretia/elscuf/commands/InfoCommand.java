/*
 * Implements the 'info' command, which opens the SWT jar of the given Eclipse directory and logs a
 * report in sections. The sections are, in order: general installation details with the fixer that
 * would be chosen, an optional list of every known fixer, the state recorded by an earlier patch,
 * and this tool's build. The force flag goes to the same factory lookup that the patch command
 * uses when no fixer is named. The jar stays open for the whole report and try-with-resources
 * closes it. An extraction or I/O failure stops the sections that follow and is logged as SEVERE.
 */
package ru.norretia.elscuf.commands;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;

import java.io.IOException;
import java.util.Collection;
import java.util.Optional;
import java.util.jar.JarFile;
import java.util.logging.Level;

import ru.norretia.elscuf.EclipseShortCutFixer;
import ru.norretia.elscuf.PatchInfo;
import ru.norretia.elscuf.PatchInfo.PatchStatus;
import ru.norretia.elscuf.eclipse.EclipseInfoExtractor;
import ru.norretia.elscuf.eclipse.SWTJarInfo;
import ru.norretia.elscuf.eclipse.exception.ExtractInfoException;
import ru.norretia.elscuf.fixer.IFixer;
import ru.norretia.elscuf.fixer.factory.FixerFactory;
import ru.norretia.elscuf.util.logging.LogUtil;

/**
 * Print info command
 * 
 */
@Parameters(commandNames = "info", commandDescription = "Display info about Eclipse version and fixer to be used")
public class InfoCommand extends AbstractCommand {
	/**
	 * Command parameters
	 */
	@Parameter(names = { "-f", "--force" }, description = "Use best applicable fixer without checking range")
	private Boolean force = false;

	/**
	 * A boxed Boolean that defaults to false and becomes true when -l or --list is given.
	 */
	@Parameter(names = { "-l", "--list" }, description = "Include in output list of all fixers")
	private Boolean list = false;

	/* (non-Javadoc)
	 * @see ru.norretia.elscuf.commands.AbstractCommand#doExecute()
	 */
	@Override
	protected void doExecute() {
		String eclipseDir = getEclipseDirectory();
		EclipseInfoExtractor extractor = new EclipseInfoExtractor(eclipseDir);

		try (JarFile swtJar = new JarFile(extractor.getSWTJar())) {
			// The sections print in this order, and an exception in one skips all later ones,
			// including the build line.
			displayGeneralInfo(swtJar, extractor);
			displayAllFixers();
			displayPreviousPatchInfo(extractor);
			displayAboutInfo();
		} catch (ExtractInfoException | IOException e) {
			log.log(Level.SEVERE, e, LogUtil.msg("Failed extract info from Eclipse installation directory {0}", eclipseDir));
		}
	}

	private void displayGeneralInfo(JarFile swtJar, EclipseInfoExtractor extractor) throws ExtractInfoException {
		String eclipseVers = extractor.getEclipseVersion();
		FixerFactory factory = FixerFactory.getInstance();
		// An empty result means no fixer fits; it becomes null below, so getFixerClassInfo prints
		// 'No applicable fixers'.
		Optional<IFixer> fixer = factory.getFixer(eclipseVers, swtJar, force);
		SWTJarInfo swtInfo = extractor.getSWTJarInfo(swtJar);
		Class<? extends IFixer> fixerClass = fixer.map(IFixer::getClass).orElse(null);

		log.info("===============================/ INFO /===============================");
		log.info(LogUtil.msg("Eclipse root    : {0}", getEclipseDirectory()));
		log.info(LogUtil.msg("Eclipse version : {0}", eclipseVers));
		log.info(LogUtil.msg("Architecture    : {0}", swtInfo.getArchitecture()));
		log.info(LogUtil.msg("SWT jar         : {0}", extractor.getSWTJar().getPath()));
		log.info(LogUtil.msg("SWT jar version : {0}", swtInfo.getVersion()));
		log.info(LogUtil.msg("Fixer to be used: {0}", getFixerClassInfo(fixerClass)));
		log.info(LogUtil.msg("Forced          : {0}", force));
	}

	private void displayAllFixers() {
		FixerFactory factory = FixerFactory.getInstance();

		// The fixer list is printed only with -l or --list; without it this section is left out
		// entirely.
		if (list) {
			Collection<Class<? extends IFixer>> fixerClasses = factory.getFixerClasses();
			log.info("-------------------------------/ Fixers /-----------------------------");
			fixerClasses.forEach(f -> log.info(getFixerClassInfo(f)));
		}
	}

	private void displayPreviousPatchInfo(EclipseInfoExtractor extractor) throws ExtractInfoException {
		log.info("-----------------------------/ Patch info /---------------------------");
		PatchInfo patchInfo = extractor.getPatchInfo();
		// The status checks whether the recorded backup path contains the current SWT jar's file
		// name. After an upgrade that renames the jar, the status therefore becomes
		// PATCHED_VERSION.
		PatchStatus status = patchInfo.getPatchStatus(extractor.getSWTJar());
		if (status == PatchStatus.NOT_PATCHED) {
			log.info("Patch status    : not patched yet");
		} else {
			// PATCHED_VERSION is shown as 'patched previous version', and the details below then
			// describe the earlier jar.
			log.info(LogUtil.msg("Patch status    : {0}", status == PatchStatus.PATCHED ? "patched" : "patched previous version"));
			log.info(LogUtil.msg("Backup          : {0}", patchInfo.getBackup()));
			log.info(LogUtil.msg("Applied fixer   : {0}", patchInfo.getFixerClass()));
			log.info(LogUtil.msg("Patch date      : {0}", patchInfo.getPatchDate()));
			log.info(LogUtil.msg("Patcher build   : {0}", patchInfo.getBuild()));
		}
		log.info("----------------------------------------------------------------------");
	}

	private void displayAboutInfo() throws ExtractInfoException {
		log.info("");
		// getBuild may throw ExtractInfoException; because this section runs last, the other
		// sections are already printed.
		log.info(LogUtil.msg("Build           : {0}", EclipseShortCutFixer.getBuild()));
		log.info("Author          : Alex Sample");
		log.info("Homepage        : https://project.example/shortcut-fixer");
		log.info("======================================================================");
	}
}
