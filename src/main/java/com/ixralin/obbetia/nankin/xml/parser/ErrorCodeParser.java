/*
 * Converts an ErrorCode from an input stream and back to a string; either direction may throw any
 * exception.
 */
package com.ixralin.obbetia.nankin.xml.parser;

import com.ixralin.obbetia.nankin.entity.ErrorCode;

import java.io.InputStream;

public interface ErrorCodeParser {

    /**
     * Parse errorcode.
     */
    ErrorCode parse(InputStream inStream) throws Exception;

    /**
     * Serialize errorcode.
     */
    String serialize(ErrorCode ec) throws Exception;
}
