package com.zaltatro.game.showguys.common.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.common.aboutus.AboutUsEntity;
import com.zaltatro.game.showguys.ui.base.BaseTitleFragment;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.game.showguys.utils.ToastUtils;

public class AboutUsFragment extends BaseTitleFragment implements View.OnClickListener {
    RelativeLayout wechatLayout;
    RelativeLayout userContractLayout;
    RelativeLayout servicePhoneLayout;
    RelativeLayout serviceQqLayout;
    RelativeLayout privatePolicyLayout;
    RelativeLayout copyrightLayout;
    TextView versionText;
    TextView wechatText;
    TextView phoneText;
    TextView qqText;
    /**
     * Built once in onViewCreated; every click branch that reads it checks it for null first.
     */
    AboutUsEntity aboutUsEntity;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // title
        getTitleView().setText("关于我们");

        // Each row registers this fragment as its click listener, so onClick receives the row and
        // switches on its id; a row whose id has no case does nothing.
        wechatLayout = (RelativeLayout) findViewById(R.id.sg_rl_wechat);
        wechatLayout.setOnClickListener(this);
        userContractLayout = (RelativeLayout) findViewById(R.id.sg_rl_usercontract);
        userContractLayout.setOnClickListener(this);
        servicePhoneLayout = (RelativeLayout) findViewById(R.id.sg_rl_servicephone);
        servicePhoneLayout.setOnClickListener(this);
        serviceQqLayout = (RelativeLayout) findViewById(R.id.sg_rl_serviceqq);
        serviceQqLayout.setOnClickListener(this);
        copyrightLayout = (RelativeLayout) findViewById(R.id.sg_rl_copyright);
        copyrightLayout.setOnClickListener(this);
        privatePolicyLayout = (RelativeLayout) findViewById(R.id.sg_rl_privatepolicy);
        privatePolicyLayout.setOnClickListener(this);

        // These must be found before updateViews runs, since it writes to all four without
        // checking them individually.
        versionText = (TextView) findViewById(R.id.sg_tv_version);
        wechatText = (TextView) findViewById(R.id.sg_tv_wechat);
        phoneText = (TextView) findViewById(R.id.sg_tv_phone);
        qqText = (TextView) findViewById(R.id.sg_tv_qq);

        // The entity must exist before updateViews, which does nothing while it is null.
        aboutUsEntity = buildAboutUsEntity();


        updateViews();
    }

    /**
     * Builds the entity from fixed literal values with no lookup, so the screen shows the same
     * contact details on every run.
     */
    private AboutUsEntity buildAboutUsEntity() {
        AboutUsEntity aboutUsEntity = new AboutUsEntity();
        aboutUsEntity.setWechat("15秒");
        aboutUsEntity.setPhoneNum("13000000000");
        aboutUsEntity.setQq("100000000");
        aboutUsEntity.setUserContractUrl("http://www.baidu.com");
        return aboutUsEntity;
    }

    private void updateViews() {
        // versionText stands in as the sign that the views are bound; when it is non-null, the
        // other three text views are written without their own null checks.
        if (aboutUsEntity != null && versionText != null) {
            // The version string comes from the installed package via CommonUtils, not from the
            // entity.
            versionText.setText(CommonUtils.getVersionName(getContext()));
            wechatText.setText(aboutUsEntity.getWechat());
            phoneText.setText(aboutUsEntity.getPhoneNum());
            qqText.setText(aboutUsEntity.getQq());
        }
    }

    @Override
    protected int getContentLayoutId() {
        // Supplies the content layout in which every id looked up in onViewCreated is expected to
        // exist.
        return R.layout.sg_fragment_aboutus;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sg_rl_wechat:
                if (aboutUsEntity != null) {
                    // Copies the plain account text so the user can paste it into another app; the
                    // toast confirms the copy.
                    CommonUtils.copyToClipboard(getContext(), aboutUsEntity.getWechat());
                    ToastUtils.show("微信公众号已复制到剪切板");
                }
                break;
            case R.id.sg_rl_usercontract:
                if (aboutUsEntity != null) {
                    // Points at a page packaged under the app's assets folder rather than a remote
                    // address.
                    String url = "file:///android_asset/protocal.html";
                    ActivityNavigator.startActivity(getContext(), WebPageFragment.class,
                            WebPageFragment.createArguments(url));
                }
                break;
            case R.id.sg_rl_privatepolicy:
                ActivityNavigator.startActivity(getContext(),WebPageFragment.class,
                        WebPageFragment.createArguments("file:///android_asset/xiu-ge-yin-si-zheng-ce.html"));
                break;
            case R.id.sg_rl_copyright:
                ActivityNavigator.startActivity(getContext(),WebPageFragment.class,
                        WebPageFragment.createArguments("file:///android_asset/xiu-ge-ban-quan-zhi-yin.html"));
                break;
            case R.id.sg_rl_servicephone:
                if (aboutUsEntity != null) {
                    // With the call permission granted, ACTION_CALL places the call directly;
                    // without it, the dialer opens with the number filled in.
                    boolean canCall = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
                    // Both actions take a tel: URI. With the stored number, this builds
                    // tel:13000000000. ACTION_CALL is chosen only when CALL_PHONE is granted at
                    // this moment.
                    Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + aboutUsEntity.getPhoneNum()));
                    startActivity(intent);
                }
                break;
            case R.id.sg_rl_serviceqq:
                if (aboutUsEntity != null) {
                    // Copies the QQ number string as stored, for example 100000000.
                    CommonUtils.copyToClipboard(getContext(), aboutUsEntity.getQq());
                    ToastUtils.show("客服qq已复制到剪切板");
                }
                ToastUtils.show("客服qq已复制到剪切板");
                break;
        }

    }
}
