/*
 * Carries a failure message, optionally with a cause or with the service's numeric code.
 */
package unnamed;

/**
 * A failed request to a share service; the code is the service's error_code, or -1.
 */
public class ApiException extends Exception {
	/**
	 * Only the message-and-code constructor changes this value; the other two leave it at -1.
	 */
	private int errorCode = -1;

	public ApiException(String message) {
		super(message);
	}

	public ApiException(String message, Throwable cause) {
		super(message, cause);
	}

	public ApiException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}
}
