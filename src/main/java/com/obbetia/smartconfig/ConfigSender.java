/*
 * Package-private contract for a background loop that repeatedly sends a prepared byte payload.
 */
package com.obbetia.smartconfig;

interface ConfigSender {
	boolean startConfig(byte[] sendData);
	boolean stopConfig();
	boolean isRunning();
	boolean toggleConfig(byte[] sendData);
}
