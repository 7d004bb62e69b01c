/*
 * Buffers parsed push messages and passes them to registered listeners, and separately keeps a
 * small cache keyed by version for some message types. handleTransmitMessage parses a payload,
 * appends it to the buffer and dispatches at once. If no listener is registered yet, messages stay
 * buffered until dispatchMessages runs with listeners present. The singleton is created lazily
 * without locking.
 */
package com.zaltatro.game.showguys.push;

import com.igexin.sdk.message.GTTransmitMessage;
import com.zaltatro.showguys.framework.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageManager {
    public interface PushMsgListener {
        void onPushMessage(PushMsgEntity pushMsg);
    }

    private static PushMessageManager instance;
    ArrayList<PushMsgEntity> messages;
    private HashMap<String, PushMsgEntity> messagesByVersion;

    public void cacheByVersion(String version, PushMsgEntity pushMsgEntity) {
        if (pushMsgEntity != null) {
            // Only internal msgType codes 7, 10 and 2 (as assigned by PushMsgEntity.fromJson) are
            // cached; everything else is ignored.
            if (pushMsgEntity.getMsgType() == 7 || pushMsgEntity.getMsgType() == 10 || pushMsgEntity.getMsgType() == 2) {
                if (messagesByVersion == null) {
                    messagesByVersion = new HashMap<String, PushMsgEntity>();
                }
                // Once the map holds more than 10 entries, a new version clears it before
                // insertion, while re-putting an existing version only replaces the value.
                // Example: 11 entries plus a new key leaves 1 entry, so the map never exceeds 11.
                if (messagesByVersion.size() > 10 && !messagesByVersion.containsKey(version)) {
                    messagesByVersion.clear();
                }
                messagesByVersion.put(version, pushMsgEntity);
            }
        }
    }

    public boolean hasVersion(String version) {
        if (messagesByVersion != null) {
            return messagesByVersion.containsKey(version);
        }
        return false;
    }

    private PushMessageManager() {

    }

    public static PushMessageManager getInstance() {
        if (instance == null) {
            instance = new PushMessageManager();
        }
        return instance;
    }

    public ArrayList<PushMsgEntity> getMessages() {
        return messages;
    }

    public void handleTransmitMessage(GTTransmitMessage gtTransmitMessage) throws JSONException {
        // The payload bytes are decoded with the platform default charset.
        String jsonStr = new String(gtTransmitMessage.getPayload());
        Logger.debug("PushProxy", jsonStr);
        // A payload that is not a JSON object throws here, before anything is buffered; the caller
        // catches it.
        JSONObject jsonObject = new JSONObject(jsonStr);
        PushMsgEntity pushMsg = PushMsgEntity.fromJson(jsonObject);
        if (messages == null) {
            messages = new ArrayList<PushMsgEntity>();
        }
        messages.add(pushMsg);
        dispatchMessages();

    }

    public void dispatchMessages() {
        if (listeners != null && messages != null) {
            for (int i = 0; i < listeners.size(); i++) {
                for (int j = 0; j < messages.size(); j++) {
                    listeners.get(i).onPushMessage(messages.get(j));
                }
            }
            // The buffer is cleared only after every listener has received every message in
            // arrival order. With no listener registered, this block is skipped and the buffer is
            // kept.
            messages.clear();
        }
    }

    private ArrayList<PushMsgListener> listeners;

    public void addListener(PushMsgListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<PushMsgListener>();

        }

        // Duplicates are not checked, so a listener added twice receives each message twice.
        listeners.add(listener);
    }
}
