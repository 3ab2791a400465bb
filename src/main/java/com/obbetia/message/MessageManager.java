/*
 * Collects pushed messages into a persisted list and tells listeners about each one. The
 * constructor registers messageReceiver with UpdatorManager, which offers it frames. A frame that
 * parses as a Message2 with name and content is stored and announced through HanderManager's
 * handler. delete and deleteAll change the store and resend the full list, and each new listener
 * first receives the current list.
 */
package com.obbetia.message;

import android.content.Context;

import com.google.gson.Gson;
import com.obbetia.iot.base.HanderManager;
import com.obbetia.iot.base.ListenerManagerBase;
import com.obbetia.iot.persistence.SharedPrefsListPersistence;
import com.obbetia.iot.updator.FrameSender;
import com.obbetia.iot.updator.UpdatorManager;
import com.obbetia.utils.Logger;

import java.util.List;

/**
 * 消息管理：用户主题推送来的消息（经 UpdatorManager.sendFrame 的 Message2 JSON）存入本地列表，
 * 可列出、删除。API.getMessageManager 通过反射调用 getInstance。监听回调在主线程。
 */
public class MessageManager extends ListenerManagerBase<MessageListListener> implements MessageManagerInterface {

    private static MessageManager instance;

    private final SharedPrefsListPersistence<Message2> store;

    private MessageManager(Context context) {
        store = new SharedPrefsListPersistence<>(context, Message2.class);
        // messageReceiver is set by a field initialiser, which runs before this constructor body,
        // so it is non-null when registered.
        UpdatorManager.addFrameSender(messageReceiver);
    }

    public static synchronized MessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageManager(context);
        }
        return instance;
    }

    /**
     * 推送帧是带 mID 和 mContent 的 Message2 JSON 时收下，其余帧留给别的接收者。
     */
    private final FrameSender messageReceiver = new FrameSender() {
        @Override
        public boolean send(String address, byte[] frame) {
            final Message2 message;
            try {
                // new String decodes with the platform's default charset; malformed JSON throws,
                // and the frame is declined.
                message = new Gson().fromJson(new String(frame), Message2.class);
            } catch (Exception e) {
                return false;
            }
            // Gson yields null for empty text, and a parsed object without name or content is
            // declined as well.
            if (message == null || message.getName() == null || message.getContent() == null) {
                return false;
            }
            Logger.i("MessageManager onMessage " + message.getName());
            HanderManager.sHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Listeners get onMessage for this message, then onMessages with the whole
                    // stored list after it has been saved.
                    store.addOrUpdateData(message);
                    for (MessageListListener listener : mListeners) {
                        listener.onMessage(message);
                    }
                    notifyMessages();
                }
            });
            return true;
        }
    };

    @Override
    public List<Message2> getDatas() {
        return store.getDatas();
    }

    /**
     * @param key 消息或消息ID
     */
    @Override
    public boolean delete(Object key) {
        boolean deleted = store.delete(key);
        if (deleted) {
            notifyMessages();
        }
        return deleted;
    }

    @Override
    public boolean deleteAll() {
        boolean deleted = store.deleteAll();
        // Unlike delete, this tells listeners even when nothing was removed.
        notifyMessages();
        return deleted;
    }

    @Override
    protected void onNewListener(MessageListListener listener) {
        listener.onMessages(getDatas());
    }

    private void notifyMessages() {
        for (MessageListListener listener : mListeners) {
            listener.onMessages(getDatas());
        }
    }
}
