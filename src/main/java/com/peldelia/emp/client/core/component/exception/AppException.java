/*
 * An unchecked error for client failures. raise throws one, so callers need no throws clause and
 * code after the call never runs.
 */
package com.peldelia.emp.client.core.component.exception;

/**
 * An error of the client that the caller is meant to report, such as a wrong https setting.
 */
public class AppException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public AppException(String message) {
		super(message);
	}

	public static void raise(String message) {
		throw new AppException(message);
	}
}
