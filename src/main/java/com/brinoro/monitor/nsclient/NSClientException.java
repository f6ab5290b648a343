/*
 * Checked exception for connection, request and reply-parsing failures, with an optional cause.
 */
package com.brinoro.monitor.nsclient;

public class NSClientException extends Exception {

    public NSClientException(String message) {
        super(message);
    }

    public NSClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
