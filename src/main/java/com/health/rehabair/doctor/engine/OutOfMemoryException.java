/*
 * Checked exception signalling memory exhaustion, constructed with or without a detail message.
 */
package com.health.rehabair.doctor.engine;

/**
 * 内存溢出
 */
public class OutOfMemoryException extends Exception {
	private static final long serialVersionUID = 1L;

	public OutOfMemoryException() {
		super();
	}

	public OutOfMemoryException(String detailMessage) {
		super(detailMessage);
	}
}
