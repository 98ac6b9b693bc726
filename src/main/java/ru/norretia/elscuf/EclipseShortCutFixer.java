/*
 * Command-line entry point that sets up java.util.logging from a bundled properties resource,
 * registers the info, patch and restore commands with JCommander, parses the arguments and hands
 * control to the matching command. The same static command list is used both to register commands
 * and to look them up, so the instance that JCommander filled during parsing is the one that runs.
 * Usage text is printed instead when no command is given, help is requested or parsing fails.
 * getBuild reads the build string from the jar manifest, which other code shows to the user and
 * stores in the patch record.
 */
package ru.norretia.elscuf;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import ru.norretia.elscuf.commands.AbstractCommand;
import ru.norretia.elscuf.commands.InfoCommand;
import ru.norretia.elscuf.commands.PatchCommand;
import ru.norretia.elscuf.commands.RestoreCommand;
import ru.norretia.elscuf.eclipse.exception.ExtractInfoException;
import ru.norretia.elscuf.util.logging.LogUtil;

/**
 * Main class
 * 
 */
public class EclipseShortCutFixer {

	/**
	 * Program arguments
	 */
	@Parameter(names = { "-h", "--help" }, help = true)
	private boolean help;

	/**
	 * Available commands
	 */
	private static final Collection<AbstractCommand> commands = Arrays.asList(
			new InfoCommand(), 
			new PatchCommand(), 
			new RestoreCommand());

	/**
	 * Logger
	 */
	private final Logger log = Logger.getLogger(LogUtil.logger(this));

	/**
	 * Entry point
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Logging is configured before anything can log; if the configuration cannot be read,
		// initLogging ends the process with status -1.
		initLogging();
		
		EclipseShortCutFixer main = new EclipseShortCutFixer();
		JCommander commander = new JCommander(main);
		commander.setProgramName(EclipseShortCutFixer.class.getSimpleName());
		
		// Each command instance is registered as it stands, so its @Parameter fields receive the
		// values parsed for that command.
		commands.forEach(commander::addCommand);
		
		try {
			commander.parse(args);
			// Running with no arguments, or with only '-h', leaves the parsed command null, so
			// usage is printed instead of running anything.
			if ((commander.getParsedCommand() == null) || main.help) {
				commander.usage();
			} else {
				main.run(commander);
			}
		} catch (ParameterException e) {
			// Unknown commands and a missing required directory argument end here; only usage is
			// shown and the exception message is dropped.
			commander.usage();
		}
	}

	/**
	 * Get current build info
	 * 
	 * @return
	 * @throws ExtractInfoException
	 */
	public static String getBuild() throws ExtractInfoException {
		Manifest manifest = new Manifest();
		try {
			// The manifest comes through the context class loader, so the first
			// META-INF/MANIFEST.MF it finds on the classpath is read.
			manifest.read(Thread.currentThread().getContextClassLoader().getResourceAsStream("META-INF/MANIFEST.MF"));
			Attributes atts = manifest.getMainAttributes();
			// Joins the version and the build number with a dot, so 1.2 and 45 give '1.2.45'; a
			// missing attribute appears as 'null'.
			return String.format("%s.%s", atts.getValue(Attributes.Name.IMPLEMENTATION_VERSION), atts.getValue("Implementation-Build"));
		} catch (IOException e) {
			throw new ExtractInfoException("Failed to read build version", e);
		}
	}
	
	/**
	 * Perform logging initialization
	 */
	private static void initLogging() {
		try {
			LogManager.getLogManager().readConfiguration(EclipseShortCutFixer.class.getResourceAsStream("/logging.properties"));
		} catch (IOException e) {
			System.out.println("Failed initialize logger configuration");
			e.printStackTrace();
			System.exit(-1);
		}
	}

	/**
	 * Execute
	 * 
	 * @param commander
	 */
	private void run(JCommander commander) {
		try {
			String commandName = commander.getParsedCommand();
			// Compares the parsed name with each command's @Parameters names; if none matches,
			// nothing runs and nothing is logged.
			commands.stream()
					.filter(c -> c.names().contains(commandName))
					.findAny()
					.ifPresent(AbstractCommand::execute);
		} catch (Throwable t) {
			// Any Throwable from a command, including runtime errors, is logged as SEVERE rather
			// than thrown on.
			log.log(Level.SEVERE, "Failed execute " + EclipseShortCutFixer.class.getSimpleName(), t);
		}
	}
}
