/*
 * Checked marker exception; Download throws it when the temp file cannot be opened.
 */
package com.selrimex.transfer;

public class CancelException extends Exception {

	private static final long serialVersionUID = -7424155666452707902L;
}
