/*
 * A one-to-one chat screen built on the Hyphenate EMClient SDK. onCreate builds chatUser from the
 * fragment arguments. onViewCreated sets up the title, the profile entrance, the input menu, the
 * message list and a pull-to-refresh that loads older history, and then opens the conversation.
 * Text, image and video messages all leave through sendMessage3. Incoming events arrive through
 * the EMMessageListener, which is registered in onResume and removed in onStop.
 * ChatMessageProvider chooses a custom row for text messages based on their attributes.
 */
package com.zaltatro.game.showguys.msg.chat2;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.util.PathUtil;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.easeui.helper.EaseSdkHelper;
import com.zaltatro.game.showguys.easeui.utils.ChatUtils;
import com.zaltatro.game.showguys.easeui.domain.EmojiconItem;
import com.zaltatro.game.showguys.easeui.widget.EaseChatExtendMenu;
import com.zaltatro.game.showguys.easeui.widget.EaseChatInputMenu;
import com.zaltatro.game.showguys.easeui.widget.EaseChatMessageList;
import com.zaltatro.game.showguys.easeui.widget.chatrow.BaseChatRow;
import com.zaltatro.game.showguys.easeui.widget.chatrow.CommonVideoMessageView;
import com.zaltatro.game.showguys.easeui.widget.chatrow.FeedbackChatRow;
import com.zaltatro.game.showguys.easeui.widget.chatrow.IntroVideoChatRow;
import com.zaltatro.game.showguys.easeui.widget.chatrow.LikeVideoChatRow;
import com.zaltatro.game.showguys.easeui.widget.chatrow.MatchVideoChatRow;
import com.zaltatro.game.showguys.easeui.widget.chatrow.MessageViewProvider;
import com.zaltatro.game.showguys.easeui.widget.chatrow.ReceivedVideoMessageView;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.msg.chat.ChatMessageSender;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.personalHome.fragment.PersonalHomeFragment2;
import com.zaltatro.game.showguys.push.PushMsgEntity;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.ui.base.BaseTitleFragment;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.showguys.framework.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 聊天下
 *
 */
public class ChatFragment extends BaseTitleFragment implements View.OnClickListener, EMMessageListener, VideoSelectDialog.VideoSelectListener{

	/**
	 * 聊天类型
	 */
	protected int chatType;

	/**
	 * 聊天对象
	 */
	protected User chatUser;

	/**
	 * Set at the end of initMessageList; it gates every messageList refresh so that nothing
	 * touches the list before it has been initialised.
	 */
	private boolean ready; // 判断上次消息显示定位是否准备好

	protected EaseChatMessageList messageList;
	protected SwipeRefreshLayout refreshLayout;
	protected EaseChatInputMenu inputMenu;

	/**
	 * Posted 300 ms after each sent text and handled in onHandleMessage.
	 */
	private final int HANDLER_AUTO_REPLY = 1;

	// 加号拍照时生成的文件
	protected File captureFile;

	protected InputMethodManager inputMethodManager;
	protected ListView listView;
	protected ClipboardManager clipboardManager;

	protected EMConversation conversation;
	/**
	 * Cleared once a history page returns fewer than 20 messages, which stops further
	 * pull-to-refresh loads.
	 */
	protected boolean hasMoreMessages = true;

	protected ExtendMenuItemListener extendMenuListener;

	protected boolean loadingMore;

	/**
	 * These three arrays are index-aligned: entry i supplies a title, an icon and an itemId to
	 * initInputMenu, so they must keep the same length and order.
	 */
	protected int[] itemTitleResIds = {
			R.string.sg_picture,
			R.string.sg_capture,
			R.string.sg_video
	};

	protected int[] itemIconResIds = {
			R.drawable.sg_img_sendpicture,
			R.drawable.sg_img_sendcapture,
			R.drawable.sg_img_sendvideo
	};

	// 与ExtendMenuItemListener中的itemId对应：1拍照，2相册，3视频
	protected int[] itemTypes = {
			2,
			1,
			3
	};

	@Override protected int getContentLayoutId() {
		return R.layout.sg_fragment_chatroom;
	}

	/**
	 * @param user 用户实例
	 */
	public static Bundle createUserArguments(User user) {
		// Writes the keys read back by onCreate, with chatType fixed at 1.
		final Bundle data = new Bundle();
		data.putInt("chatType", 1);
		data.putParcelable("user_info", user);
		return data;
	}

	/**
	 * 兼容已有的数据结构
	 *
	 * @param toChatUserid   环信id
	 * @param toChatNickName 昵称
	 * @param toChatAvatar   头像
	 */
	@Deprecated public static Bundle createLegacyArguments(String toChatUserid, String toChatNickName,
														   String toChatAvatar, long toChatKugouId) {
		// Writes the keys that the fallback branch of onCreate reads when no "user_info"
		// parcelable is present.
		final Bundle data = new Bundle();
		data.putInt("chatType", 1);
		data.putLong("toChatKugouId", toChatKugouId);
		data.putString("userId", toChatUserid);
		data.putString("nickName", toChatNickName);
		data.putString("avatar", toChatAvatar);
		return data;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle data = getArguments();
		// If the key is missing, chatType falls back to 1.
		chatType = data.getInt("chatType", 1);
		final User user = data.getParcelable("user_info");
		// 判断用户模型对象是否存在
		if (user != null) {
			this.chatUser = user;
		} else {
			// Rebuilds a User from the separate string and long fields written by
			// createLegacyArguments.
			chatUser = new User();
			chatUser.setEasymobName(data.getString("userId"));
			chatUser.setNickName(data.getString("nickName"));
			chatUser.setHeadUrl(data.getString("avatar"));
			chatUser.setUserId(data.getLong("toChatKugouId"));
		}
	}

	/**
	 * @param content 文本内容
	 */
	protected void sendTextMessage(String content) {
		// The recipient is the peer's easymob name, and every outgoing message uses that same
		// address.
		EMMessage message = EMMessage.createTxtSendMessage(content, chatUser.getEasymobName());
		sendMessage3(message);
	}


	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (chatUser != null && chatUser.getNickName() != null) {
			getTitleView().setText(
					(chatUser.getNickName() == null ? chatUser.getUserName() : chatUser.getNickName()));
		}
		// The profile entrance appears only for a positive user id; tapping it is handled in
		// onClick.
		if (chatUser.getUserId() > 0) {
			getGuestEntranceLayout().setVisibility(View.VISIBLE);
			getGuestEntranceLayout().setOnClickListener(this);
		} else {
			getGuestEntranceLayout().setVisibility(View.GONE);
		}
		// This listener must exist before initInputMenu registers it with each extend menu item.
		extendMenuListener = new ExtendMenuItemListener();
		messageList = ((EaseChatMessageList) getView().findViewById(R.id.message_list));
		inputMenu = ((EaseChatInputMenu) getView().findViewById(R.id.input_menu));
		(inputMenu).init(null);
		((EaseChatInputMenu) inputMenu).setChatInputMenuListener(new EaseChatInputMenu.OnChatInputListener() {

			@Override
			public void onSendMessage(String s) {
				sendTextMessage(s);
				// Sends the text right away; the delayed message then decides whether an
				// auto-reply follows.
				sendEmptyMessageDelayed(HANDLER_AUTO_REPLY, 300L);
			}

			@Override
			public void onEmojiconClicked(EmojiconItem emojiconItem) {

			}
		});
		initInputMenu();
		// These views come from messageList, which the refresh layout logic depends on.
		listView = messageList.getListView();
		refreshLayout = messageList.getSwipeRefreshLayout();
		initRefreshLayout();
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		clipboardManager = (ClipboardManager) getActivity().getSystemService(
				Context.CLIPBOARD_SERVICE);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// initMessageList sets ready, and only after that does loadConversation preload history.
		initMessageList();

		loadConversation();
	}

	@Override protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
			case HANDLER_AUTO_REPLY:
				// Only the chat whose easymob name is "kankanservicenew" receives the auto-reply
				// message.
				if (chatUser != null && TextUtils.equals("kankanservicenew", chatUser.getEasymobName())) {
					sendMessage3(ChatMessageSender.createAutoReplyMessage());
					Logger.debug("sendFeedBackMessage:");
				}
				break;
		}
	}

	protected void initInputMenu() {
		for (int i = 0; i < itemTitleResIds.length; i++) {
			((EaseChatInputMenu) inputMenu).registerExtendMenuItem(itemTitleResIds[i], itemIconResIds[i], itemTypes[i],
					extendMenuListener);
		}
	}

	protected void initRefreshLayout() {
		// A pull gesture loads older history from the local database after a 600 ms delay.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				(new Handler()).postDelayed(new Runnable() {
					public void run() {
						// History loads only when the top row is visible, no load is already
						// running and more history may exist; otherwise a "no more messages" toast
						// is shown.
						if (listView.getFirstVisiblePosition() == 0 && !loadingMore
								&& hasMoreMessages) {
							List<EMMessage> messages;
							try {
								if (chatType == 1) {
									// Loads up to 20 messages older than the current first item;
									// both branches make the same call.
									messages = conversation.loadMoreMsgFromDB(
											messageList.getItem(0).getMsgId(), 20);
								} else {
									messages = conversation.loadMoreMsgFromDB(
											messageList.getItem(0).getMsgId(), 20);
								}
							} catch (Exception e) {
								refreshLayout.setRefreshing(false);
								return;
							}

							// The view seeks to the last of the newly loaded messages. For
							// example, 20 loaded seeks to 19 and keeps paging open, while 7 loaded
							// seeks to 6 and clears hasMoreMessages.
							if (messages.size() > 0) {
								messageList.refreshSeekTo(messages.size() - 1);
								if (messages.size() != 20) {
									hasMoreMessages = false;
								}
							} else {
								hasMoreMessages = false;
							}

							loadingMore = false;
						} else {
							Toast.makeText(getActivity(),
									ChatFragment.this.getResources().getString(R.string.no_more_messages), Toast.LENGTH_SHORT).show();
						}

						refreshLayout.setRefreshing(false);
					}
				}, 600L);
			}
		});
	}

	/**
	 * The list is refreshed on return so it shows messages that changed while the listener was
	 * unregistered.
	 */
	@Override public void onResume() {
		super.onResume();
		if (ready) {
			messageList.refresh();
		}
		// 注册消息监听器
		EMClient.getInstance().chatManager().addMessageListener(this);
	}

	@Override public void onStop() {
		super.onStop();
		EMClient.getInstance().chatManager().removeMessageListener(this);
	}

	protected void initMessageList() {
		// Passes the peer's identity and the row provider that chooses the custom message rows.
		messageList.init(chatUser.getEasymobName(), chatUser.getNickName(), chatUser.getHeadUrl(),
				new ChatMessageProvider());
		initItemClickListener();
		// Touching the list hides the keyboard and the extend menu; returning false lets the list
		// still handle the touch and scroll.
		messageList.getListView().setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard2();
				inputMenu.hideExtendMenuContainer();
				return false;
			}
		});

		ready = true; // 现在可以滚动了
	}

	protected void hideKeyboard2() {
		// The keyboard is hidden only when a focused view exists to supply a window token.
		if ((getActivity().getWindow().getAttributes().softInputMode
				!= WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
				&& getActivity().getCurrentFocus() != null) {
			inputMethodManager
					.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	protected void initItemClickListener() { // 消息条目点击均不处理
		messageList.setItemClickListener(new EaseChatMessageList.MessageItemClickListener() {

			public void onUserAvatarClick(String username) {
			}

			public void onUserAvatarLongClick(String username) {
			}

			public void onResendClick(EMMessage message) {
			}

			public void onBubbleLongClick(EMMessage message) {
			}

			public boolean onBubbleClick(EMMessage message) {
				return false;
			}
		});
	}

	// 消息监听回调
	public void onMessageReceived(List<EMMessage> messages) {
		// For group and chat-room messages the conversation is keyed by the recipient, and for
		// one-to-one messages by the sender.
		for (EMMessage message : messages) {
			String username;
			if (message.getChatType() == EMMessage.ChatType.GroupChat
					|| message.getChatType() == EMMessage.ChatType.ChatRoom) {
				username = message.getTo();
			} else {
				username = message.getFrom();
			}

			// Messages for this chat refresh the list and are marked read; any other message goes
			// to the app's new-message notifier.
			if (username.equalsIgnoreCase(chatUser.getEasymobName()) || message.getTo()
					.equalsIgnoreCase(chatUser.getEasymobName())) {
				messageList.refreshSelectLast();
				conversation.markMessageAsRead(message.getMsgId());
			} else if (message != null) {
				EaseSdkHelper.getInstance().getNotifier().onNewMessage(message);
			}
		}
	}

	protected void loadConversation() {
		// The final true asks the SDK to create the conversation if it does not exist yet.
		conversation = EMClient.getInstance()
				.chatManager()
				.getConversation(chatUser.getEasymobName(), ChatUtils.getConversationType(chatType), true);
		if (conversation != null) {
			conversation.markAllMessagesAsRead();
			List<EMMessage> msgs = conversation.getAllMessages();
			int msgCount = msgs != null ? msgs.size() : 0;
			// The cache is topped up to 20 messages. For example, with 5 cached of 100 stored, 15
			// older messages load before the first cached id; when nothing is cached, msgId stays
			// null.
			if ((msgCount < conversation.getAllMsgCount())
					&& msgCount < 20) {
				String msgId = null;
				if (msgs != null && msgs.size() > 0) {
					msgId = msgs.get(0).getMsgId();
				}
				conversation.loadMoreMsgFromDB(msgId, 20 - msgCount);
			}
		} else {
			Log.e("onConversationInit", (chatUser.getEasymobName() == null
					? "toChatUserName==null" : chatUser.getEasymobName()) + ";"
					+ (chatType));
		}
	}

	public void onCmdMessageReceived(List<EMMessage> messages) {
	}

	public void onMessageRead(List<EMMessage> messages) {
		// Read receipts, delivery receipts and message changes all just refresh the list once it
		// is ready.
		if (ready) {
			messageList.refresh();
		}
	}

	public void onMessageDelivered(List<EMMessage> message) {
		if (ready) {
			messageList.refresh();
		}
	}

	public void onMessageChanged(EMMessage message, Object change) {
		if (ready) {
			messageList.refresh();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
			// Opens the peer's personal home with their user id as guestId, a source of 0 and
			// request code 0.
			case R.id.sg_ll_guestentrance:
				Bundle bundle = new Bundle();
				bundle.putLong("guestId", chatUser.getUserId());
				bundle.putInt("sourse", 0);
				ActivityNavigator
						.startActivityForResult(getActivity(), PersonalHomeFragment2.class, bundle, 0);
				break;
		}
	}

	/**
	 * Only for the "kankanservicenew" chat, a text body is parsed as JSON into a PushMsgEntity and
	 * its msgType is returned. Any other chat, a non-text message or a parse failure gives -1.
	 */
	private int getPushType(EMMessage message) {
		if (chatUser != null && chatUser.getEasymobName() != null && chatUser.getEasymobName()
				.equals("kankanservicenew")) {
			if (message.getType() == EMMessage.Type.TXT) {
				try {
					PushMsgEntity pushMsgEntity = PushMsgEntity.fromJson(
							new JSONObject(((EMTextMessageBody) message
									.getBody()).getMessage()));
					if (pushMsgEntity != null) {
						return pushMsgEntity.getMsgType();
					}
				} catch (Exception e) {
					return -1;
				}
			}
		}
		return -1;
	}

	protected void openCamera() {
		if (!ChatUtils.isSdcardExist()) {
			Toast.makeText(getActivity(), "sdcard不存在", Toast.LENGTH_SHORT).show();
		} else {
			// The photo file is named after the current user plus the current time in
			// milliseconds; its parent directories are created before the camera intent is started
			// with request code 2.
			captureFile = new File(PathUtil.getInstance().getImagePath(),
					EMClient.getInstance().getCurrentUser() + System.currentTimeMillis() + ".jpg");
			captureFile.getParentFile().mkdirs();
			startActivityForResult(
					(new Intent("android.media.action.IMAGE_CAPTURE")).putExtra("output",
							Uri.fromFile(captureFile)), 2);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK. Request code 2 comes from openCamera and 3 from openGallery.
		if (resultCode == -1) {
			if (requestCode == 2) {
				if (captureFile != null && captureFile.exists()) {
					sendImageMessage(captureFile.getAbsolutePath());
				}
			} else if (requestCode == 3 && data != null) {
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					handleImagePicked(selectedImage);
				}
			}
		}
	}

	protected void handleImagePicked(Uri selectedImage) {
		// The path is read from the media "_data" column. When the query returns no cursor, the
		// URI path is treated as a file path instead.
		String[] filePathColumn = new String[]{"_data"};
		Cursor cursor = getActivity().getContentResolver()
				.query(selectedImage, filePathColumn, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.moveToFirst() && columnIndex >= 0
					? cursor.getString(columnIndex) : null;
			cursor.close();
			// A path that is null or the literal string "null" counts as a missing image.
			if (picturePath != null && !picturePath.equals("null")) {
				sendImageMessage(picturePath);
			} else {
				Toast toast = Toast.makeText(getActivity(), "找不到图片", Toast.LENGTH_SHORT);
				toast.setGravity(17, 0, 0);
				toast.show();
			}
		} else {
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(getActivity(), "找不到图片", Toast.LENGTH_SHORT);
				toast.setGravity(17, 0, 0);
				toast.show();
			} else {
				sendImageMessage(file.getAbsolutePath());
			}
		}

	}

	protected void openGallery() {
		Intent intent;
		// Below API 19 a GET_CONTENT picker filtered to images is used; otherwise a PICK intent on
		// external image storage.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent("android.intent.action.GET_CONTENT");
			intent.setType("image/*");
		} else {
			intent = new Intent("android.intent.action.PICK",
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}

		startActivityForResult(intent, 3);
	}

	protected void sendImageMessage(String imagePath) {
		EMMessage message = EMMessage
				.createImageSendMessage(imagePath, false, chatUser.getEasymobName());
		sendMessage3(message);
	}

	protected void sendMessage3(EMMessage message) {
		// A null message is ignored, which happens when createVideoMessage runs with no logged-in
		// user.
		if (message != null) {
			EMClient.getInstance().chatManager().sendMessage(message);
			if (ready) {
				// The list is refreshed only once it is ready; the message is sent either way.
				messageList.refreshSelectLast();
			}
		}
	}

	/**
	 * Builds a text message flagged with the int attribute is_common_video = 1, whose body is the
	 * given string; it returns null when no user is logged in.
	 */
	private EMMessage createVideoMessage(String jsonString) {
		EMMessage message = null;
		if (UserSession.getPreferences().isLoggedIn() && UserSession.getPreferences()
				.getUser() != null) {
			message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			message.setAttribute("is_common_video", 1);
			message.setTo(chatUser.getEasymobName());
			EMTextMessageBody body = new EMTextMessageBody(jsonString);
			message.addBody(body);
		}
		return message;
	}

	@Override public void onVideosSelected(ArrayList<VideoEntity> videos) {
		if (videos != null && videos.size() > 0) {
			// Each selected video is sent as its own message, using the entity's toString() as the
			// body.
			for (VideoEntity videoEntity : videos) {
				sendMessage3(createVideoMessage(videoEntity.toString()));
			}
		}
	}

	private void showVideoSelectDialog() {
		VideoSelectDialog videoSelectDialog = new VideoSelectDialog(getContext(), this);
		videoSelectDialog.show();
		if (UserSession.getPreferences().getUser() != null) {
			// The user id is cast to int before the dialog reloads that user's videos.
			videoSelectDialog.reloadForUser((int) UserSession.getPreferences().getUser().getUserId());
		}
	}

	/**
	 * Maps text messages to custom chat rows. Checks run in a fixed order, and the first matching
	 * flag wins.
	 */
	private final class ChatMessageProvider implements MessageViewProvider {

		ChatMessageProvider() {

		}

		@Override
		public int getViewTypeCount() {
			return 10;
		}

		@Override
		public int getMessageViewType(EMMessage message) {
			// For each flagged kind, received messages use the higher code of a pair, such as 10
			// against 9 for intro videos. Like pushes map to 5, received-video pushes map to 6,
			// and everything else to 0.
			if (message.getType() == EMMessage.Type.TXT) {
				// 介绍视频
				if (message.getBooleanAttribute("is_introvideo_msg", false)) {
					return message.direct() == EMMessage.Direct.RECEIVE ?
							10 : 9;
				}
				// 普通视频消息
				if (message.getBooleanAttribute("is_common_video", false)) {
					return message.direct() == EMMessage.Direct.RECEIVE ?
									4
									: 3;
				}
				// 匹配视频消息
				if (message.getBooleanAttribute("is_match_video", false)) {
					return message.direct() == EMMessage.Direct.RECEIVE ?
							2 : 1;
				}

				// 点赞消息
				if (getPushType(message) == 5) {
					return 5;
				}

				// 收到视频消息
				if (getPushType(message) == 6) {
					return 6;
				}
				// 收到反馈消息
				if (message.getBooleanAttribute("is_autoreply_msg", false)) {
					return message.direct() == EMMessage.Direct.RECEIVE ?
							8 : 7;
				}
				return 0;
			}
			return 0;
		}


		/**
		 * This checks the auto-reply flag before the video flags and reads the video flags as
		 * ints. It returns null for non-text messages and for text messages that match no flag.
		 */
		@Override public BaseChatRow createMessageView(EMMessage msg, int position, BaseAdapter ctx) {
			if (msg.getType() == EMMessage.Type.TXT) {
				// 介绍视频
				if (msg.getBooleanAttribute("is_introvideo_msg", false)) {
					return new IntroVideoChatRow(getContext(), msg, position, ctx);
				}
				// 反馈类型
				if (msg.getBooleanAttribute("is_autoreply_msg", false)) {
					return new FeedbackChatRow(getContext(), msg, position, ctx);
				}

				// 普通视频消息
				if (msg.getIntAttribute("is_common_video", 0) == 1) {
					return new CommonVideoMessageView(getContext(), msg, position, ctx);
				}
				// 匹配视频消息
				if (msg.getIntAttribute("is_match_video", 0) == 1) {
					return new MatchVideoChatRow(getContext(), msg, position, ctx);
				}

				// 点赞消息
				if (getPushType(msg) == 5) {
					return new LikeVideoChatRow(getContext(), msg, position, ctx);
				}

				// 收到视频消息
				if (getPushType(msg) == 6) {
					return new ReceivedVideoMessageView(getContext(), msg, position, ctx);
				}
			}
			return null;
		}
	}


	/**
	 * 输入菜单实际点击事件
	 */
	class ExtendMenuItemListener implements EaseChatExtendMenu.ExtendMenuItemCallback {

		@Override public void onExtendMenuItemClick(int itemId, View view) {
			switch (itemId) {
				case 1:
					openCamera();
					break;
				case 2:
					openGallery();
					break;
				case 3:
					showVideoSelectDialog();
					break;
				default:
					break;
			}
		}
	}



	@Override public void finishActivity() {
		// The keyboard is hidden before the activity finishes.
		hideKeyboard();
		super.finishActivity();
	}

}
