/*
 * Receives callbacks from the push SDK. Transmitted message payloads go to PushMessageManager.
 * When the SDK issues a client id, it is stored in static state and bound to the server for the
 * logged-in user. The static clientId and registered fields are shared by every caller of
 * bindClientId, so a later call retries the binding while it has not yet succeeded.
 */
package com.zaltatro.game.showguys.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.data.pojos.PlaceholderEntity;
import com.zaltatro.game.showguys.globle.AppController;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.showguys.framework.network.ResponseCallback;
import com.zaltatro.showguys.framework.util.Logger;

import org.json.JSONException;

public class SGIntentService extends GTIntentService {
    private final String logTag = "SGIntentService";
    public static String clientId =null;
    public static boolean registered = false;

    public SGIntentService() {

    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e(logTag, "onReceiveClientId -> " + "clientid = " + clientid);
        // The id is read back from PushManager with the application context rather than taken from
        // the callback parameter.
        clientId=PushManager.getInstance().getClientid(AppController.getInstance().getContext());
        bindClientId();
    }

    public static void bindClientId(){
        // Does nothing when there is no client id, no logged-in user, or the id is already
        // registered. It only sends a request when all three checks pass.
        if(!TextUtils.isEmpty(clientId)&&UserSession.getPreferences().getUser()!=null&&!registered) {
            ShowGuysApi.bindClient(clientId, new ResponseCallback<PlaceholderEntity>() {
                @Override
                public void onSuccess(PlaceholderEntity response) {
                    registered = true;
                }

                @Override
                public void onError(int networkCode) {
                    // A failed request leaves registered false, so the next bindClientId call
                    // tries again.
                    registered = false;
                }
            });
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        Logger.debug(logTag,new String(gtTransmitMessage.getPayload()));
        // A payload that is not a JSON object is logged and dropped here; nothing is buffered or
        // dispatched.
        try {
            PushMessageManager.getInstance().handleTransmitMessage(gtTransmitMessage);

        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        Log.i(logTag,"onReceiveCommandResult");
    }


}
