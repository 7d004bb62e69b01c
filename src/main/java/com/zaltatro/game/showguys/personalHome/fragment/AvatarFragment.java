/*
 * Shows a single avatar image full screen while a loading dialog is up, and tapping the image
 * closes the host activity. onCreate reads the image address from the "AvatarUrl" argument.
 * onViewCreated binds the image view, shows the dialog, and then either starts a Glide load or,
 * for an empty address, hides the dialog and shows a failure toast at once. The dialog is built
 * lazily in showLoading, closed by whichever load callback fires, and released in onDestroyView.
 */
package com.zaltatro.game.showguys.personalHome.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.ui.base.BaseFragment;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.widget.LoadingDialog;

public class AvatarFragment extends BaseFragment {

    ImageView avatarView;
    LoadingDialog dialog;

    //点击头像查看大图的头像地址
    String avatarUrl;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        if(bundle!=null){
            avatarUrl=bundle.getString("AvatarUrl");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null root with attachToRoot false returns the inflated view unattached, so the
        // fragment machinery can add it to the container.
        return inflater.inflate(R.layout.sg_fragment_avatar,null,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAvatarView();
        showLoading();
        if(!TextUtils.isEmpty(avatarUrl)) {
            loadAvatar(avatarUrl);
        }else{
            hideLoading();
            ToastUtils.show("图片加载失败");
        }
    }
    private void initAvatarView(){
        avatarView = (ImageView) findViewById(R.id.sg_iv_big_avatar);
        // The whole image acts as a close button; a tap ends the host activity rather than just
        // popping this fragment.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();

            }
        });
    }
    private void loadAvatar(String url){
        // Passing a custom GlideDrawableImageViewTarget lets the fragment react to both outcomes,
        // and each override calls super first so the base target still does its own work.
        ImageLoader.loadInto(avatarView, avatarUrl, new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(avatarView){
            @Override
            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                    com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                super.onResourceReady(resource, glideAnimation);
                avatarView.setImageDrawable(resource);
                // The dialog is dismissed here once the image has been delivered, or below if loading fails.
                hideLoading();
            }

            @Override
            public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                hideLoading();
                ToastUtils.show("图片加载失败");
            }
        });

    }
    /**
     * 显示进度对话框
     */
    public void showLoading() {
        // The dialog is created once and reused on later calls; it does not close when the user
        // taps outside it.
        if (dialog == null) {
            dialog = new LoadingDialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
        }
        // Showing is skipped while the activity is finishing or the dialog is already visible, so
        // repeated calls open at most one dialog.
        if (!getActivity().isFinishing()&&!dialog.isShowing()) {
            dialog.show();
        }
    }
    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the reference is dropped so it is not left on screen
        // after the view is gone; the next showLoading then builds a new one.
        hideLoading();
        dialog = null;
        super.onDestroyView();
    }
    /**
     * 隐藏进度对话框
     */
    public void hideLoading() {
        // Does nothing if the dialog was never created or is already hidden, so both load
        // callbacks and onDestroyView can call it freely.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
