/*
 * Why a service call failed: a message for the user and, where there is one, the exception behind
 * it.
 */
package eelk.koguja.lib.service;

public class ServiceError {
	private final String message;
	private final Throwable cause;

	public ServiceError(String message, Throwable cause) {
		this.message = message;
		this.cause = cause;
	}

	/** An error of the program's own infrastructure, with no exception behind it. */
	public static ServiceError infrastructure(String message) {
		return new ServiceError(message, null);
	}

	public String getMessage() { return message; }
	public Throwable getCause() { return cause; }
}
