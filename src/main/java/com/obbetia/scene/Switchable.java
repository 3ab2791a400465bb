/*
 * Marker subtype of Enableable that adds no methods; LinkageScene implements it.
 */
package com.obbetia.scene;

public interface Switchable extends Enableable{
}
