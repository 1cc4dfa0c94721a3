/*
 * Checked marker exception, thrown on a local write failure or when the reported total length
 * changes.
 */
package com.selrimex.transfer;

public class StopException extends Exception {

	private static final long serialVersionUID = -7753621187889103269L;

}
