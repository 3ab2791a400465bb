package com.obbetia.iot.bind;

/**
 * Holds a token and its expire time in package-visible fields.
 */
public class Credentials {

    String token;

    int expireTime;
}
