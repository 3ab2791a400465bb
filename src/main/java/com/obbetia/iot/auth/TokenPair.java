/*
 * Holds two strings fixed at construction, readable only inside this package.
 */
package com.obbetia.iot.auth;

public class TokenPair {
    public TokenPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
    String first;
    String second;
}
