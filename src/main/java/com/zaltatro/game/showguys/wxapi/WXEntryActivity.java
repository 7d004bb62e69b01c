package com.zaltatro.game.showguys.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.game.showguys.utils.ResponseListeners;
import com.zaltatro.showguys.framework.util.Components;
import com.tencent.a.a.d.c_2;
import com.tencent.a.a.f.a_2;
import com.tencent.a.a.f.b_2;
import com.tencent.a.a.f.d_2;

import java.util.List;

/**
 * Hands each incoming intent to api with this activity as the handler, and closes after a
 * response.
 */
public class WXEntryActivity extends Activity implements b_2 {
    private a_2 api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.api = d_2.a(this, Components.WxAppConfig.getAppId(), false);
        this.api.a(Components.WxAppConfig.getAppId());

        this.api.a(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent rather than the one that created the
        // activity.
        setIntent(intent);
        this.api.a(intent, this);
    }

    @Override
    public void a(com.tencent.a.a.b.a_2 req) {
    }

    @Override
    public void a(com.tencent.a.a.b.b_2 resp) {
        List<ResponseListeners.ResponseListener> bridges = ResponseListeners.getListeners();
        // For this response type every non-null listener is called. bridges may be null or empty
        // here.
        if (resp instanceof c_2.b_2) {
            if (bridges != null && bridges.size() > 0) {
                for (ResponseListeners.ResponseListener bridage : bridges) {
                    if (bridage != null) {
                        bridage.onResponse(resp);
                    }
                }
            }
        } else if (resp instanceof com.tencent.a.a.d.d_2.b_2) {
            for (ResponseListeners.ResponseListener bridage : bridges) {
                if (bridage != null) {
                    // Only responses whose a field equals -2 are forwarded. Other codes are
                    // dropped.
                    if (resp.a == -2) {//取消
                        bridage.onResponse(resp);
                    }
                }
            }
        }
        // Every response ends the activity, whichever branch ran. Requests do not.
        finish();
    }

}
