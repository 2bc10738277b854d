/*
 * Subclass of BaseException that adds only a fixed serialization version identifier.
 */
package cn.com.alrelio.exception;

public class HttpException extends BaseException {
    private static final long serialVersionUID = 1L;
}
