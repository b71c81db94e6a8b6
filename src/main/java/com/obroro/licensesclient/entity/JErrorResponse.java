/*
 * Holds the numeric code and message of a failed license call; toString gives the
 * "JErrorResponse{code=…, message=…}" text that the demo prints and the tests match.
 */
package com.obroro.licensesclient.entity;

/**
 * Error sent by the server in the body of a rejection, or built locally (code 2 or 4).
 */
public class JErrorResponse {

    private int code;
    private String message;

    public JErrorResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "JErrorResponse{code=" + code + ", message=" + message + '}';
    }
}
