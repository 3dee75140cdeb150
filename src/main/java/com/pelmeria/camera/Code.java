/*
 * Wraps a single result code string in a public, mutable field.
 */
package com.pelmeria.camera;

public class Code {
    public String code;

    public Code(String code) {
        this.code = code;
    }
}
