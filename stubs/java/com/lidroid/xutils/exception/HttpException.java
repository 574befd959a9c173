// Stand-in for xUtils 2's HttpException (the library can't be had here): the failure handed to onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This takes only a message and a cause, while xUtils' HttpException also carries an exception
     * code (getExceptionCode).
     */
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
