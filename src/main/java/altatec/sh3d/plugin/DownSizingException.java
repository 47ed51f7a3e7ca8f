package altatec.sh3d.plugin;

/**
 * Exception for DownSizing.
 * 
 */
@SuppressWarnings("serial")
public class DownSizingException extends RuntimeException {
	/**
	 * Constructs a default DownSizingException.
	 */
	DownSizingException() {
		super();
	}

	/**
	 * Constructs a DownSizingException with it's description.
	 * 
	 * @param message
	 *            description of the exception
	 */
	DownSizingException(String message) {
		super(message);
	}

	/**
	 * Constructs a DownSizingException with it's description, and it's inner
	 * occured cause.
	 * 
	 * @param message
	 *            description of the exception
	 * @param innerException
	 *            inner exception/throwable which occured
	 */
	DownSizingException(String message, Throwable innerException) {
		// Keeps innerException as the cause, so its stack trace is reported along with this one.
		super(message, innerException);
	}
}
