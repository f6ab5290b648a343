package com.brinoro.monitor.nsclient;

/**
 * Helpers for NSClient replies.
 */
public class NSClientUtil {

    /**
     * Turns an error reply such as "ERROR: Invalid password." into a message.
     */
    static String decodeErrorCode(String response) {
        String msg = response.substring(response.indexOf("ERROR") + 5).replaceFirst("^[:\\s]+", "").trim();
        return "NSClient error" + (msg.length() > 0 ? ": " + msg : "");
    }
}
