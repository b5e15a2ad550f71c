package talbevan.cn.mine.utils;

/**
 * Checked exception, so callers must catch or declare it. All four constructors pass straight
 * through to Exception.
 */
public class InvalidMemoryTypeException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a new {@code InvalidMemoryTypeException} instance with current
	 * stack trace, the specified detail message and the specified cause.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 * @param throwable
	 *            the cause of this exception.
	 */
	public InvalidMemoryTypeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * Constructs a new {@code InvalidMemoryTypeException} instance with current
	 * stack trace and the specified detail message.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 */
	public InvalidMemoryTypeException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Constructs a new {@code InvalidMemoryTypeException} instance with current
	 * stack trace and the specified cause.
	 * 
	 * @param throwable
	 *            the cause of this exception.
	 */
	public InvalidMemoryTypeException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Constructs a new {@code InvalidMemoryTypeException} instance with current
	 * stack trace, a null detail message and a null cause.
	 */
	public InvalidMemoryTypeException() {
		super();
	}

}
