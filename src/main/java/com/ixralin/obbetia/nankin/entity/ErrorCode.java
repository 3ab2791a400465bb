/*
 * Holds the error table as a plain list of code and Chinese-text pairs, filled through the
 * setters. Callers find an error by walking the list from getError().
 */
package com.ixralin.obbetia.nankin.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The error table of assets/errorCode.xml: each error's code and its Chinese text.
 */
public class ErrorCode {
    /**
     * Starts as an empty list, so getError() returns non-null unless setError is given null.
     */
    List<Error> error = new ArrayList<Error>();

    public List<Error> getError() {
        return error;
    }

    public void setError(List<Error> error) {
        this.error = error;
    }

    public static class Error {
        String code;
        String cn;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getCn() {
            return cn;
        }

        public void setCn(String cn) {
            this.cn = cn;
        }
    }
}
