/*
 * Holds one compile-time boolean flag, set to true.
 */
package com.obbetia.smartsdk;

public final class SdkFlags {
    public static final boolean ENABLED = true;
}
