/*
 * The outcome of a service call: a value on success, a ServiceError on failure. Services return
 * one instead of throwing.
 */
package eelk.koguja.lib.service;

public class ServiceResult<T> {
	private final T value;
	private final ServiceError error;

	private ServiceResult(T value, ServiceError error) {
		this.value = value;
		this.error = error;
	}

	public static <T> ServiceResult<T> success(T value) {
		return new ServiceResult<T>(value, null);
	}

	public static <T> ServiceResult<T> failure(ServiceError error) {
		return new ServiceResult<T>(null, error);
	}

	public boolean isSuccess() { return error == null; }
	public boolean isFailure() { return error != null; }
	public T getValue() { return value; }
	public ServiceError getError() { return error; }
}
