package com.dorvofen.core.exceptions;

/**
 * Base exception class for Dorvofen objects, carrying an optional error code.
 */
public class PwException extends Exception {

	private static final long serialVersionUID = 1L;
	/**
	 * Holds -1 whenever a constructor is not given a code, so -1 reads as "no specific code".
	 */
	private int errorCode;

	/**
	 * Default constructor
	 */
	public PwException() {
		// Same -1 default as every constructor without an error code, so callers can test one
		// value.
		this.errorCode = -1;
	}

	/**
	 * Constructor with an error code
	 *
	 * @param errorCode An integer specifying the type of error
	 */
	public PwException(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Constructor with a message
	 *
	 * @param detailMessage A human-readable error message
	 */
	public PwException(String detailMessage) {
		super(detailMessage);
		this.errorCode = -1;
	}

	/**
	 * Standard Java exception constructor
	 *
	 * @param detailMessage A human-readable error message
	 * @param errorCode     An integer specifying the type of error
	 */
	public PwException(String detailMessage, int errorCode) {
		super(detailMessage);
		this.errorCode = errorCode;
	}

	/**
	 * Standard Java exception constructor
	 *
	 * @param throwable The (optional) original {@link Exception} thrown by the JVM
	 */
	public PwException(Throwable throwable) {
		super(throwable);
		this.errorCode = -1;
	}

	/**
	 * Standard Java exception constructor
	 *
	 * @param throwable The (optional) original {@link Exception} thrown by the JVM
	 * @param errorCode An integer specifying the type of error
	 */
	public PwException(Throwable throwable, int errorCode) {
		super(throwable);
		this.errorCode = errorCode;
	}

	/**
	 * Standard Java exception constructor
	 *
	 * @param detailMessage A human-readable error message
	 * @param throwable     The (optional) original {@link Exception} thrown by the JVM
	 */
	public PwException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.errorCode = -1;
	}

	/**
	 * Standard Java exception constructor
	 *
	 * @param detailMessage A human-readable error message
	 * @param throwable     The (optional) original {@link Exception} thrown by the JVM
	 * @param errorCode     An integer specifying the type of error
	 */
	public PwException(String detailMessage, Throwable throwable, int errorCode) {
		super(detailMessage, throwable);
		this.errorCode = errorCode;
	}

	/**
	 * An integer specifying the error occurred
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Set an integer representation of the error
	 *
	 * @param errorCode An integer specifying the type of error
	 */
	public void setErrorCode(int errorCode) {
		// Mutable after construction, so a caught exception can be tagged with a code before
		// rethrowing.
		this.errorCode = errorCode;
	}

}
