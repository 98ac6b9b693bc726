/*
 * Checked exception that carries only a message, or a message together with the underlying cause.
 */
package ru.norretia.elscuf.fixer.exception;

public class PatchException extends Exception {

	public PatchException(String message) {
		super(message);
	}

	public PatchException(String message, Throwable cause) {
		super(message, cause);
	}

}
