/*
 * Adds a sequence check to the key source; EncyptParse drops a frame when checkSequence returns
 * false.
 */
package com.obbetia.iot.encypt;

public interface SequenceKeyContext extends KeyProvider {
    boolean checkSequence(Integer reveiced );
}
