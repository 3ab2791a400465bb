/*
 * Holds one shared int constant, SEARCH_CLEAR_TIME, with value 10000.
 */
package com.obbetia.core;

public class CommConstants
{
    public static final int SEARCH_CLEAR_TIME = 10000;
}
