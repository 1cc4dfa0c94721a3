/*
 * Checked marker exception; Download throws it when a network read fails or ends early.
 */
package com.selrimex.transfer;

public class RetryException extends Exception {

	private static final long serialVersionUID = 7427607358793946260L;

}
