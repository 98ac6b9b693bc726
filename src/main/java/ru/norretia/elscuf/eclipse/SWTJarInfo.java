package ru.norretia.elscuf.eclipse;

/**
 * Information about SWT jar, taken from its manifest.
 */
public class SWTJarInfo {

	/**
	 * SWT architecture.
	 */
	private final String architecture;

	/**
	 * SWT bundle version.
	 */
	private final String version;

	/**
	 * Constructor
	 * 
	 * @param architecture
	 *            SWT architecture
	 * @param version
	 *            SWT bundle version
	 */
	public SWTJarInfo(String architecture, String version) {
		this.architecture = architecture;
		this.version = version;
	}

	/**
	 * Get SWT architecture.
	 * 
	 * @return SWT architecture
	 */
	public String getArchitecture() {
		return architecture;
	}

	/**
	 * Get SWT bundle version.
	 * 
	 * @return SWT bundle version
	 */
	public String getVersion() {
		return version;
	}

}
