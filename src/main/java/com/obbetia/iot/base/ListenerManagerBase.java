/*
 * Keeps a set of listeners and turns add and remove calls into hooks that subclasses override.
 * Each successful add calls onNewListener, and an add of an equal listener calls onUpdateListener.
 * onListened fires when the set goes from empty to non-empty, and onNonListened fires when the
 * last listener leaves; mHasListenerFlag records which edge was last reported. The set's
 * equals/hashCode rules decide what counts as a duplicate.
 */
package com.obbetia.iot.base;

import com.obbetia.core.ListenerManagerInf;
import com.obbetia.utils.Logger;

import java.util.HashSet;

public class ListenerManagerBase<T> implements ListenerManagerInf<T> {
	protected HashSet<T> mListeners=new HashSet<T>();
	private boolean mHasListenerFlag=false;

	@Override
	public boolean addListener(T listener) {
		boolean ret=mListeners.add(listener); 
		Logger.i(getClass().getSimpleName()+" addListener "+listener+" ret:"+ret+" size:"+mListeners.size());
		if(ret){//succ
			onNewListener(listener);
			if(mHasListenerFlag==false){
				onListened();
				mHasListenerFlag=true;
			}
		}else{//exist already
			// An equal listener is already present, so the set keeps its size.
			onUpdateListener(listener);
		}
		return ret;
	}

	@Override
	public boolean removeListener(T listener) {
		boolean ret=mListeners.remove(listener);
		Logger.i(getClass().getSimpleName()+" removeListener "+listener+" ret:"+ret+" size:"+mListeners.size());
		if(ret){
			onRemoveListener(listener);
			// For example, add A, add B, then remove A leaves size 1, so onNonListened waits until
			// B is removed too.
			if(mHasListenerFlag && mListeners.size()==0){
				onNonListened();
				mHasListenerFlag=false;
			}
		}
		return ret;
	}
	
	//subclass can override
	protected void onRemoveListener(T listener) {
	}
	protected boolean onNonListened() {
		return true;
	}
	protected void onUpdateListener(T listener) {
		
	}
	protected void onNewListener(T listener) {
		
	}
	protected boolean onListened() {
		return true;
	}

}
