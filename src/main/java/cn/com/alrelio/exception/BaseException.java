/*
 * An unchecked exception type that adds no fields or behaviour.
 */
package cn.com.alrelio.exception;

public class BaseException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
