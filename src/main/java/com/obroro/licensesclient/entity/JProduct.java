/*
 * Product code and name, read from the server's JSON; toString gives "code - name", which appears
 * inside JLicense's toString.
 */
package com.obroro.licensesclient.entity;

import java.io.Serializable;

public class JProduct implements Serializable {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return code + " - " + name;
    }
}
