/*
 * Combines LoginListener registration with the base login operations, adding nothing else.
 */
package com.obbetia.login;

import com.obbetia.core.ListenerManagerInf;

public interface LoginListenerManagerInterface extends ListenerManagerInf<LoginListener>, LoginBaseInterface{

}
