/*
 * Callback that receives each single incoming message as a Message2.
 */
package com.obbetia.message;

public interface MessageListener {
	public void onMessage(Message2 message);
}
