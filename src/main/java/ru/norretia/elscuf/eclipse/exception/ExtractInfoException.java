/*
 * Checked exception for failures while reading Eclipse distribution details, optionally wrapping a
 * cause.
 */
package ru.norretia.elscuf.eclipse.exception;

public class ExtractInfoException extends Exception {

	public ExtractInfoException(String message) {
		super(message);
	}

	public ExtractInfoException(String message, Throwable cause) {
		super(message, cause);
	}

}
