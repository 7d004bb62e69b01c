package com.zaltatro.game.showguys.common.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.ui.base.BaseTitleFragment;

/**
 * Shows one web page (a URL or a file:///android_asset/ page) under the title bar; the title
 * follows the page's own title.
 */
public class WebPageFragment extends BaseTitleFragment {
    private static final String KEY_URL = "url";

    public static Bundle createArguments(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        return bundle;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.sg_fragment_webpage;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = (WebView) findViewById(R.id.sg_webview);
        // Links open in this page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                getTitleView().setText(title);
            }
        });
        webView.loadUrl(getArguments().getString(KEY_URL));
    }
}
