/*
 * Stand-in for org.sourceforge.lesch.util.HardwareKeycodeTranslator, another maker's keyboard fix
 * that no registry serves. This small replacement is written from its callers in elscuf:
 * HardwareKeycodeTranslatorCreator copies it at class version 51 into the SWT jar, and the patched
 * Widget.setKeyState calls translateKey(II)I. It runs inside Eclipse on Java 7: no Java 8 features.
 */
package org.sourceforge.lesch.util;

/**
 * Translates a key, pressed under any keyboard layout, to the key of a US QWERTY layout.
 */
public class HardwareKeycodeTranslator {

	/**
	 * First X11 keycode of each row of character keys (X11 keycode = Linux evdev code + 8).
	 */
	private static final int[] ROW_STARTS = { 10, 24, 38, 52 };

	/**
	 * Characters of each row, as a US QWERTY layout gives them, in keycode order.
	 */
	private static final String[] ROWS = { "1234567890-=", "qwertyuiop[]", "asdfghjkl;'`", "zxcvbnm,./" };

	/**
	 * Keycode of the backslash key, between the two lower rows.
	 */
	private static final int BACKSLASH_KEYCODE = 51;

	/**
	 * Translate the key.
	 *
	 * @param keyCode
	 *            key code that SWT computed, 0 for a character key
	 * @param hardwareKeycode
	 *            X11 keycode of the pressed physical key
	 * @return keyCode when it is not 0, else the Latin character of the physical key, else keyCode
	 */
	public static int translateKey(int keyCode, int hardwareKeycode) {
		if (keyCode != 0) {
			return keyCode;
		}
		if (hardwareKeycode == BACKSLASH_KEYCODE) {
			return '\\';
		}
		for (int row = 0; row < ROWS.length; row++) {
			int index = hardwareKeycode - ROW_STARTS[row];
			if (index >= 0 && index < ROWS[row].length()) {
				return ROWS[row].charAt(index);
			}
		}
		return keyCode;
	}

}
