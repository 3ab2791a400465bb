/*
 * Access to stored messages: a DataStore of Message2 with listing, delete by key and delete-all,
 * plus MessageListListener registration, all marked with @Keep.
 */
package com.obbetia.message;

import android.support.annotation.Keep;

import com.obbetia.core.ListenerManagerInf;
import com.obbetia.persistence.DataStore;

import java.util.List;

@Keep
public interface MessageManagerInterface extends ListenerManagerInf<MessageListListener>, DataStore<Message2> {
	@Override
	@Keep
	List<Message2> getDatas();
	@Override 
	@Keep
	boolean delete(Object key);
	@Override 
	@Keep
	boolean deleteAll();
}
