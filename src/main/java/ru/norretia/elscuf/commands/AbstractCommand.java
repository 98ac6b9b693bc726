package ru.norretia.elscuf.commands;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import ru.norretia.elscuf.eclipse.EclipseInfoExtractor;
import ru.norretia.elscuf.eclipse.exception.ExtractInfoException;
import ru.norretia.elscuf.fixer.IFixer;
import ru.norretia.elscuf.util.logging.LogUtil;

/**
 * Abstract command for use in CLI
 * 
 */
public abstract class AbstractCommand {

	/**
	 * Logger
	 */
	protected final Logger log = Logger.getLogger(LogUtil.logger(this));

	/**
	 * Eclipse installation path
	 */
	@Parameter(description = "Eclipse installation directory", required = true)
	private List<String> eclipseDir;

	/**
	 * Execute the command
	 */
	public void execute() {
		log.fine(LogUtil.msg("Start execution command: {0}", this.getClass()));
		doExecute();
		log.fine(LogUtil.msg("End execution command: {0}", this.getClass()));
	}

	/**
	 * Get command names
	 * 
	 * @return
	 */
	public Collection<String> names() {
		// Every subclass must carry @Parameters. Without it getAnnotation returns null and this
		// call throws.
		return Arrays.asList(this.getClass().getAnnotation(Parameters.class).commandNames());
	}
	
	/**
	 * Perform command specific actions
	 */
	protected abstract void doExecute();
	
	/**
	 * Get Eclipse root directory
	 * 
	 * @return
	 */
	protected String getEclipseDirectory() {
		// JCommander gathers the main parameter into a list. Because it is required, parsing fails
		// before execute when it is absent, and only the first entry is used.
		return eclipseDir.get(0);
	}

	/**
	 * Get fixer info
	 * 
	 * @param fixerClass
	 * @return
	 */
	protected String getFixerClassInfo(Class<? extends IFixer> fixerClass) {
		// A null class means no fixer matched. The same text is also stored in the patch record.
		return fixerClass == null ? "No applicable fixers" : String.format("%s[%s]", fixerClass.getName(), IFixer.getFixerVersion(fixerClass));
	}

	/**
	 * Get backup file name
	 * 
	 * @param extractor
	 * @return
	 * @throws ExtractInfoException
	 */
	protected String getBackupName(EclipseInfoExtractor extractor) throws ExtractInfoException {
		// e.g. ".../swt.jar" gives ".../swt.jar.bak", next to the original.
		return extractor.getSWTJar().getPath() + ".bak";
	}
}
