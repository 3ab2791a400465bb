/*
 * Message listener that also receives a whole list of messages at once.
 */
package com.obbetia.message;

import java.util.List;

public interface MessageListListener extends MessageListener {
	public void onMessages(List<Message2> messages);
}
