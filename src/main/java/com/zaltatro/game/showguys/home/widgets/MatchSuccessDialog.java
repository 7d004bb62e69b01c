/*
 * Shows the "mutual match" popup. showMatch puts both circular avatars on screen and fetches the
 * matched user's profile through UserRepository. On success, the profile is stored in matchUser
 * and message 1 is posted to MatchHandler, which writes the nickname into the tips line. Both
 * buttons depend on that profile: chat opens ChatFragment for the user and dismisses, while
 * hangout always dismisses. Each button sends a statistics event only when the profile has loaded,
 * and its position code comes from the value given to setSource.
 */
package com.zaltatro.game.showguys.home.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.msg.chat.ContactManager;
import com.zaltatro.game.showguys.msg.chat2.ChatFragment;
import com.zaltatro.game.showguys.personalHome.contract.UserContract;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.personalHome.model.UserRepository;
import com.zaltatro.game.showguys.statistics.StatPackage;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.showguys.framework.widget.dialog.PopupDialog;

/**
 * 匹配成功dialog
 */
public class MatchSuccessDialog extends PopupDialog implements View.OnClickListener {
    ImageView blurBgView, myAvatarView, matchAvatarView;
    TextView chatView, hangoutView,tipsView;
    /**
     * Set through setSource and starts at 0. Only 1 (position 10001) and 2 (position 10003)
     * produce a statistics event; any other value sends none.
     */
    int source;
    private final int defaultSource=1;
    /**
     * Kept from showMatch so onClick can report it. The (int) cast there keeps only the low 32
     * bits of ids beyond the int range.
     */
    long matchUserId;
    UserRepository matchModel;
    MatchHandler handler;
    /**
     * Creates the repository lazily, once per dialog, and reuses it on later calls.
     */
    public UserRepository getModel() {
        if (matchModel == null) {
            matchModel = new UserRepository();
        }
        // Every call builds a new MatchHandler, replacing the old one. showMatch calls this before
        // the fetch starts, so handler exists when onSuccess posts to it.
        handler=new MatchHandler();
        return matchModel;
    }
    /**
     * Stays null until loadUser reports success. Both click branches test it before using the
     * profile.
     */
    User matchUser;
    /**
     * Built with Handler's no-argument constructor, so it is bound to the Looper of the thread
     * that calls getModel. handleMessage runs on that thread, which is where tipsView is updated
     * from the repository callback.
     */
    class MatchHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // Without a profile or nickname the tips text stays as the layout set it.
                    if (matchUser!=null&&matchUser.getNickName()!=null){
                        tipsView.setText("你和"+matchUser.getNickName()+"互相喜欢");
                    }
                    break;
            }
        }
    }
    public MatchSuccessDialog(Context context) {
        super(context);
    }

    @Override
    protected void initWindow(Context context, Window window) {
        super.initWindow(context, window);
        setContentView(R.layout.sg_dialog_matchsuccess);
        blurBgView = (ImageView) findViewById(R.id.sg_iv_blurbg);
        myAvatarView = (ImageView) findViewById(R.id.sg_iv_myavatar);
        matchAvatarView = (ImageView) findViewById(R.id.sg_iv_matchavatar);
        chatView = (TextView) findViewById(R.id.sg_tv_chat);
        hangoutView = (TextView) findViewById(R.id.sg_tv_hangout);
        tipsView= (TextView) findViewById(R.id.sg_tv_tips);
        chatView.setOnClickListener(this);
        hangoutView.setOnClickListener(this);
    }

    /**
     * 显示匹配界面
     *
     * @param mineAvatar  我的头像
     * @param matchAvatar 匹配的头像
     */
    public void showMatch(String mineAvatar, String matchAvatar, long matchUserId) {
        if (myAvatarView != null) {
            ImageLoader.loadCircle(myAvatarView, mineAvatar);
        }
        if (matchAvatarView != null) {
            ImageLoader.loadCircle(matchAvatarView, matchAvatar);
        }
        this.matchUserId = matchUserId;
        // getModel runs before loadUser is invoked, so the handler field is assigned before
        // onSuccess can reach it.
        getModel().loadUser(matchUserId, new UserContract.UserResultCallback() {
            @Override
            public void onSuccess(User user) {
                matchUser = user;
                handler.sendEmptyMessage(1);
            }

            // Failures are ignored: matchUser stays null, the tips text is unchanged and the chat
            // button does nothing.
            @Override
            public void onError(int code, String msg) {

            }
        });
        // Runs on every showMatch call, whether or not the profile load succeeds.
        ContactManager.getInstance().syncContacts();
    }

    /**
     * 设置模糊背景图
     *
     * @param blurBitmap
     */
    public void setBlurBitmap(Bitmap blurBitmap) {
        // Null or recycled bitmaps are skipped, because drawing a recycled Bitmap throws; the
        // background then keeps its previous image.
        if (blurBitmap != null && !blurBitmap.isRecycled())
            blurBgView.setImageBitmap(blurBitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sg_tv_chat:
                // A tap before the profile arrives is ignored and the dialog stays open.
                if (matchUser !=null){
                    ActivityNavigator.startActivity(getContext(), ChatFragment.class, ChatFragment.createUserArguments(matchUser));
                    if (source==1){
                        // Example: with source 1, position 10001 and action 10007 are reported
                        // with the matched id and the user's video id.
                        StatPackage.create().setPosition(10001).setAction(10007).setKugouId((int) matchUserId).setVideoId(matchUser.getVideoId()).send();
                    }else if (source==2){
                        StatPackage.create().setPosition(10003).setAction(10007).setKugouId((int) matchUserId).setVideoId(matchUser.getVideoId()).send();
                    }
                    dismiss();
                }
                break;
            case R.id.sg_tv_hangout:
                // Unlike chat, hangout dismisses even without a profile; only the statistics event
                // needs one.
                if (matchUser!=null){
                    if (source==1){
                        StatPackage.create().setPosition(10001).setAction(10006).setKugouId((int) matchUserId).setVideoId(matchUser.getVideoId()).send();
                    }else if (source==2){
                        StatPackage.create().setPosition(10003).setAction(10006).setKugouId((int) matchUserId).setVideoId(matchUser.getVideoId()).send();
                    }
                }
                dismiss();
                break;
        }
    }

    public void setSource(int source) {
        this.source = source;
    }
}
