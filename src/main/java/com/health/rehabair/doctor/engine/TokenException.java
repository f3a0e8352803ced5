/*
 * Checked exception for token failures, constructed with or without a detail message.
 */
package com.health.rehabair.doctor.engine;

public class TokenException extends Exception {
	private static final long serialVersionUID = 1234;

	public TokenException() {
		super();
	}

	public TokenException(String detailMessage) {
		super(detailMessage);
	}
}
