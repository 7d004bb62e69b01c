/*
 * A bottom sheet with five share icons and a cancel label, all routed to one click handler. Every
 * share icon shows the same toast and leaves the sheet open; only cancel dismisses it.
 */
package com.zaltatro.game.showguys.home.widgets;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.widget.PressViews.PressImageView;
import com.zaltatro.showguys.framework.widget.dialog.BottomDialog;

/**
 * 分享推荐好友对话框
 */
public class ShareDialog extends BottomDialog implements View.OnClickListener {
    PressImageView weixinView, friendView, qqView, qzoneView, weiboView;
    TextView cancelView;

    public ShareDialog(Context context) {
        super(context);
        // Sets the background dim to zero, so the screen behind is not darkened while the sheet is
        // up.
        setDimAmount(0);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sg_layout_edit_share);
        cancelView = (TextView) findViewById(R.id.sg_share_cancel);
        cancelView.setOnClickListener(this);
        weixinView = (PressImageView) findViewById(R.id.sg_img_share_weixin);
        weixinView.setOnClickListener(this);
        friendView = (PressImageView) findViewById(R.id.sg_img_share_friend);
        friendView.setOnClickListener(this);
        qqView = (PressImageView) findViewById(R.id.sg_img_share_qq);
        qqView.setOnClickListener(this);
        qzoneView = (PressImageView) findViewById(R.id.sg_img_share_qzone);
        qzoneView.setOnClickListener(this);
        weiboView = (PressImageView) findViewById(R.id.sg_img_share_weibo);
        weiboView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The share cases only toast and do not call dismiss, so the sheet remains visible after a
        // share tap.
        switch (v.getId()) {
            case R.id.sg_img_share_weixin:
                ToastUtils.show("功能开发中...");
                break;
            case R.id.sg_img_share_friend:
                ToastUtils.show("功能开发中...");
                break;
            case R.id.sg_img_share_qq:
                ToastUtils.show("功能开发中...");
                break;
            case R.id.sg_img_share_qzone:
                ToastUtils.show("功能开发中...");
                break;
            case R.id.sg_img_share_weibo:
                ToastUtils.show("功能开发中...");
                break;
            case R.id.sg_share_cancel:
                dismiss();
                break;

        }
    }
}
