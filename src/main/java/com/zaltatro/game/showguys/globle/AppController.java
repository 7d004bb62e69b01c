/*
 * Application-wide singleton that the framework gives a Context through install and then starts
 * through onCreate. onCreate sets up, in order, toasts, components, storage directories, screen
 * density, the chat SDK, the video player and proxy cache, the download service binding, the
 * effect asset path, the lookup file and filter downloads. It then registers a push listener. That
 * listener routes each push by message type: it refreshes contacts, sends local broadcasts, shows
 * notifications or sends chat messages. For several types, PushMessageManager's version cache
 * makes a push act only once. install must run before onCreate, and before
 * UserSession.getPreferences, which reads getContext.
 */
package com.zaltatro.game.showguys.globle;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zaltatro.fanxing.KuGouEffect;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.data.storage.StoragePaths;
import com.zaltatro.game.showguys.download.DownloadServiceManager;
import com.zaltatro.game.showguys.easeui.helper.EaseSdkHelper;
import com.zaltatro.game.showguys.msg.chat.AssistantContactHandler;
import com.zaltatro.game.showguys.msg.chat.ChatMessageSender;
import com.zaltatro.game.showguys.msg.chat.ContactManager;
import com.zaltatro.game.showguys.msg.chat.ServiceContactHandler;
import com.zaltatro.game.showguys.push.NotificationHelper;
import com.zaltatro.game.showguys.push.PushMessageManager;
import com.zaltatro.game.showguys.push.PushMsgEntity;
import com.zaltatro.game.showguys.record.filter.FilterManager;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.game.showguys.utils.cachedPlayer.CacheDirectory;
import com.zaltatro.game.showguys.utils.cachedPlayer.PlayerController;
import com.zaltatro.game.showguys.utils.cachedPlayer.ProxyCacheManager;
import com.zaltatro.showguys.framework.util.Components;
import com.zaltatro.showguys.framework.util.DensityUtil;
import com.zaltatro.showguys.framework.util.FileUtils2;
import com.zaltatro.showguys.framework.util.Logger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AppController implements com.zaltatro.showguys.framework.base.AppController {

    /**
     * Created eagerly and reached only through getInstance, since the constructor is private;
     * context stays null until install is called.
     */
    private static AppController instance = new AppController();

    private Context context;

    /**
     * Holds the binding returned in onCreate for the lifetime of the singleton.
     */
    private DownloadServiceManager.DownloadBinding downloader;

    private AppController() {
    }


    public static AppController getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Only stores the context; every later initialiser and sendLocalBroadcast depend on it being
     * set here first.
     */
    @Override
    public void install(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate() {
        ToastUtils.init(context);

        Components.Initializer.init(context);

        // StoragePaths directories are created before the cache, filter and lookup paths below are
        // used.
        StoragePaths.ensureDirectories();

        DensityUtil.init(context);
        Logger.setDebugEnabled(true);

        EaseSdkHelper.getInstance().init(context);
        StoragePaths.ensureDirectories();
        // An IOException from either the player or the proxy cache init is only printed, and
        // startup continues without rethrowing.
        try {
            PlayerController.init(context);
            ProxyCacheManager.init(context, CacheDirectory.getDirectory(context).getAbsolutePath(), -1, -1L);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A listener is required by bind, so a do-nothing one is passed.
        downloader = DownloadServiceManager.bind(context, emptyDownloadListener);


        KuGouEffect.staticSetAssetsPath(StoragePaths.filterDir);

        //复制动效，两次未成功就放弃
        if(!FileUtils2.exists2(StoragePaths.lookupPath)) {
            // The copy runs only when the lookup file is absent; the second attempt's result is
            // not checked, so two failures leave it missing.
            boolean isSuccess = FileUtils2.copyRawResource(context, R.raw.lookup_vertigo, StoragePaths.lookupPath);
            if (!isSuccess) {
                FileUtils2.copyRawResource(context, R.raw.lookup_vertigo, StoragePaths.lookupPath);
            }
        }

        FilterManager.downloadFilters();

        // Registered last, so pushes are handled only after the rest of onCreate has finished.
        PushMessageManager.getInstance().addListener(pushListener);
    }

    @Override
    public void onLowMemory() {

    }

    PushMessageManager.PushMsgListener pushListener = new PushMessageManager.PushMsgListener() {

        @Override
        public void onPushMessage(PushMsgEntity pushMsgEntity) {
            //消息不是推给当前用户的,则忽略
            if (UserSession.getPreferences().getUser() == null || (pushMsgEntity.getToUserId() > 0
                    && pushMsgEntity.getToUserId() != UserSession.getPreferences().getUser().getUserId())) {
                // Dropped when no user is set, or when a positive target id differs from the
                // current user's id; a target of 0 or less reaches any signed-in user.
                return;
            }

            // 匹配成功
            if (pushMsgEntity.getMsgType() == 3) {
                // All contacts are refreshed, then the broadcast carries the target id and the
                // whole entity.
                ContactManager.getInstance().refreshAll();
                Intent intent = new Intent("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_MATCH_SCCESS");
                intent.putExtra("USERID", pushMsgEntity.getToUserId());
                intent.putExtra("PUSH_MSG", pushMsgEntity);
                sendLocalBroadcast(intent);
            // 解除匹配
            } else if (pushMsgEntity.getMsgType() == 4) {
                Logger.info( pushMsgEntity.getUserName() + "与" + pushMsgEntity.getToUserName() + "解除匹配成功");
                // Only refresh is called here, not refreshAll as for type 3.
                ContactManager.getInstance().refresh();
            } else if (pushMsgEntity.getMsgType() == 9) {
				ServiceContactHandler.getInstance().dispatch(pushMsgEntity);
            } else if (pushMsgEntity.getMsgType() == 8) {
				AssistantContactHandler.getInstance().dispatch(pushMsgEntity);
            } else if (pushMsgEntity.getMsgType() == 7) {
                // Type 7 acts once per version: the version is cached, a jump message is sent and
                // unread goes up by 1. The unread increment sits outside the try, so it happens
                // even if building the JSON fails.
                if (!PushMessageManager.getInstance().hasVersion(pushMsgEntity.getVersion())) {
                    PushMessageManager.getInstance().cacheByVersion(pushMsgEntity.getVersion(), pushMsgEntity);
                    JSONObject mJsonObject = new JSONObject();
                    try {
                        mJsonObject.put("jumpType",pushMsgEntity.getJumpType());
                        mJsonObject.put("VideoId",pushMsgEntity.getJumpVideoId());
                        mJsonObject.put("VideoImgUrl",pushMsgEntity.getJumpVideoImg());
                        mJsonObject.put("kugouId",pushMsgEntity.getJumpKugouId());
                        ChatMessageSender.sendJumpMessage(mJsonObject.toString(),pushMsgEntity.getContent(), "立即查看");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ContactManager.getInstance().updateUnreadCount(1);

                }
            } else if (pushMsgEntity.getMsgType() == 10) {

				// Type 10 only records the version and adds one unread message, without sending
				// anything.
				if (!PushMessageManager.getInstance().hasVersion(pushMsgEntity.getVersion())) {
					PushMessageManager.getInstance().cacheByVersion(pushMsgEntity.getVersion(), pushMsgEntity);
					ContactManager.getInstance().updateUnreadCount(1);
				}
            } else if (pushMsgEntity.getMsgType() == 2) {
                Logger.info("pushMsgEntity:" + pushMsgEntity.getTitle());
                // 如果已经存在版本则不继续显示
                if (PushMessageManager.getInstance().hasVersion(pushMsgEntity.getVersion())) {
                    return;
                }

                PushMessageManager.getInstance().cacheByVersion(pushMsgEntity.getVersion(), pushMsgEntity);
                // Jump type 17 skips the notification and sends the content as a plain text
                // message stamped with the current time; every other jump type shows a
                // notification and sends a jump message.
                if(pushMsgEntity.getJumpType()!=17) {
                    NotificationHelper.getInstance().showNotification(pushMsgEntity);
                    JSONObject mJsonObject = new JSONObject();
                    try {
                        mJsonObject.put("jumpType",pushMsgEntity.getJumpType());
                        mJsonObject.put("VideoId",pushMsgEntity.getJumpVideoId());
                        mJsonObject.put("VideoImgUrl",pushMsgEntity.getJumpVideoImg());
                        mJsonObject.put("kugouId",pushMsgEntity.getJumpKugouId());
                        String message;
                        // The label passed to sendJumpMessage depends on jump type: 20 and 21 each
                        // have their own text, and 18, 19 and every other type share the default.
                        if (pushMsgEntity.getJumpType()==18) {
							message = "立即查看";
						} else if (pushMsgEntity.getJumpType()==19) {
							message = "立即查看";
						}else if (pushMsgEntity.getJumpType()==20) {
							message = "立即拍摄";
						}else if (pushMsgEntity.getJumpType()==21) {
							message = "提交反馈";
						} else {
                            message = "立即查看";
                        }
                        ChatMessageSender.sendJumpMessage(mJsonObject.toString(), pushMsgEntity.getContent(), message );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
					ChatMessageSender.sendTextMessage(pushMsgEntity.getContent(),System.currentTimeMillis());
				}
				// Reached by both the text and jump branches, so each new type 2 version adds
				// exactly one unread. Types other than 2, 3, 4, 7, 8, 9 and 10 do nothing.
				ContactManager.getInstance().updateUnreadCount(1);
            }
        }

    };

    public void sendBroadcast(String action) {
        sendLocalBroadcast(new Intent(action));
    }

    /**
     * Silently does nothing before install has supplied a context.
     */
    public void sendLocalBroadcast(final Intent intent) {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }



    private static DownloadServiceManager.OnBoundListener emptyDownloadListener = new DownloadServiceManager.OnBoundListener() {
        @Override
        public void onBound() {

        }
    };


}
