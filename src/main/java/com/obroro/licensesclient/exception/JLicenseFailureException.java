/*
 * Checked exception that carries a JErrorResponse; its message is the reason's toString, or the
 * text "null" when the reason is null, through String.valueOf.
 */
package com.obroro.licensesclient.exception;

import com.obroro.licensesclient.entity.JErrorResponse;

public class JLicenseFailureException extends Exception {

    private final JErrorResponse reason;

    public JLicenseFailureException(JErrorResponse reason) {
        super(String.valueOf(reason));
        this.reason = reason;
    }

    public JErrorResponse getReason() {
        return reason;
    }
}
