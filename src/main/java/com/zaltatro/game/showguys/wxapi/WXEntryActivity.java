/*
 * Receives WeChat SDK results in an Activity. Both onCreate and onNewIntent pass the incoming
 * intent to handleIntent, which calls back into onReq or onResp. onResp hands login (SendAuth)
 * responses to every non-null listener from ResponseListeners, filters share (SendMessageToWX)
 * responses by error code, and then closes the activity.
 */
package com.zaltatro.game.showguys.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.game.showguys.utils.ResponseListeners;
import com.zaltatro.showguys.framework.util.Components;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id from Components.WxAppConfig is used both to create the API and to register
        // the app, before any intent is handled.
        this.api = WXAPIFactory.createWXAPI(this, Components.WxAppConfig.getAppId(), false);
        this.api.registerApp(Components.WxAppConfig.getAppId());

        this.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls return it instead of the one that
        // launched the activity.
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        List<ResponseListeners.ResponseListener> bridges = ResponseListeners.getListeners();
        if (resp instanceof SendAuth.Resp) {
            if (bridges != null && bridges.size() > 0) {
                for (ResponseListeners.ResponseListener bridage : bridges) {
                    if (bridage != null) {
                        bridage.onResponse(resp);
                    }
                }
            }
        } else if (resp instanceof SendMessageToWX.Resp) {
            for (ResponseListeners.ResponseListener bridage : bridges) {
                if (bridage != null) {
                    // Only responses whose errCode equals -2 are forwarded. Other codes are
                    // dropped.
                    if (resp.errCode == -2) {//取消
                        bridage.onResponse(resp);
                    }
                }
            }
        }
        // Runs for every response, including types that neither branch forwards, so the activity
        // closes after each result.
        finish();
    }

}
