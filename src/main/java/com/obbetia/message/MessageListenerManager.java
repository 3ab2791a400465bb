/*
 * Listener registration contract for MessageListener, with no further methods.
 */
package com.obbetia.message;

import com.obbetia.core.ListenerManagerInf;

public interface MessageListenerManager extends ListenerManagerInf<MessageListener>{
	
}
