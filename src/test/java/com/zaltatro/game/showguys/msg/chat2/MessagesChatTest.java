/*
 * Drives the message screens inside ContainerActivity against a local HTTP server and the IM
 * client, signed in as user 1001. The server logs each request as "command body" and answers from
 * a per-command queue of Data payloads set by answer. Screens are started from a bare launcher
 * activity through the app's navigator, then built from the recorded intent. Their list views are
 * read back as row texts. Asynchronous work is awaited with waitFor, which idles the main looper
 * between polls.
 */
package com.zaltatro.game.showguys.msg.chat2;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.activity.ContainerActivity;
import com.zaltatro.game.showguys.common.ui.FeedbackFragment;
import com.zaltatro.game.showguys.data.db.user.ContactsVerTable;
import com.zaltatro.game.showguys.easeui.helper.EaseSdkHelper;
import com.zaltatro.game.showguys.easeui.widget.EaseChatMessageList;
import com.zaltatro.game.showguys.easeui.widget.photoview.EasePhotoView;
import com.zaltatro.game.showguys.globle.AppController;
import com.zaltatro.game.showguys.home.detail.SimpleVideoFragment;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.msg.chat.ChatMessageSender;
import com.zaltatro.game.showguys.msg.chat.ContactManager;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.ApiConfig;
import com.zaltatro.showguys.framework.util.Components;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages and chat, through the screens: conversation list, chat, chat rows and notice lists. The
 * backend is a server on 127.0.0.1 answering the commands these screens send.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesChatTest {
    /**
     * Callback for IM login and logout that ignores every outcome.
     */
    private static final EMCallBack NOOP = new EMCallBack() {
        public void onSuccess() {
        }

        public void onError(int code, String message) {
        }

        public void onProgress(int progress, String status) {
        }
    };

    /**
     * Data payloads queued per command, such as "userLike/likes"; the handler thread reads them
     * while test code writes them.
     */
    private final Map<String, List<String>> answers = new ConcurrentHashMap<String, List<String>>();
    /**
     * Every request received, as "command body", in arrival order; pages reads the last one to
     * check the cursor sent.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private Application app;
    private Activity launcher;
    private User me;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Drops the leading slash, so a request to "/mention/fans" is looked up as
                // "mention/fans".
                String cmd = exchange.getRequestURI().getPath().substring(1);
                InputStream in = exchange.getRequestBody();
                // The "\A" delimiter makes the whole body a single token; an empty body has no
                // token and is logged as "".
                Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A");
                requests.add(cmd + " " + (body.hasNext() ? body.next() : ""));
                List<String> queue = answers.get(cmd);
                // With no queue, or an empty one, the answer is "{}". A longer queue yields its
                // head and drops it, and the last entry stays to repeat. With two pages queued,
                // the first request gets page one and every later one gets page two.
                String data = queue == null || queue.isEmpty() ? "{}" : queue.size() > 1 ? queue.remove(0) : queue.get(0);
                // Wraps the payload in the response envelope with RespCode 1 and an empty Errmsg.
                byte[] out = ("{\"RespCode\":1,\"Errmsg\":\"\",\"Data\":" + data + "}").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        // BASE_URL is a static field, so it is saved here and restored in tearDown to keep the
        // local port out of later tests.
        savedBaseUrl = ApiConfig.BASE_URL;
        ApiConfig.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

        app = RuntimeEnvironment.getApplication();
        // The app controller, components and IM helper are set up before any screen is built,
        // since the screens use them.
        AppController.getInstance().install(app);
        Components.Initializer.init(app);
        EaseSdkHelper.getInstance().init(app);
        // The fan count of 3 keeps the fans entry in the conversation list until a test sets it to
        // 0.
        me = user(1001, "Me", "me");
        me.setToken("token");
        me.setBeLikeNum(5);
        me.setFansNum(3);
        UserSession.getPreferences().setUser(me);
        // Signs the IM client in as "me", the name the received messages are addressed to.
        EMClient.getInstance().login("me", "secret", NOOP);
        // A plain activity used only to start the screens under test and to record the intents
        // they produce.
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private String savedBaseUrl;

    @After
    public void tearDown() {
        ApiConfig.BASE_URL = savedBaseUrl;
        // Logs the IM client out and stops the server at once, so each test gets a fresh server
        // and IM session.
        EMClient.getInstance().logout(true, NOOP);
        server.stop(0);
    }

    @Test
    public void conversationListShowsContactsLastMessagesUnreadAndNoticeEntries() throws Exception {
        // The friend list answered at version 3 holds one contact, Amy, whose IM name is "amy".
        answer("userLike/getMyFriends",
                "{\"userFriendVer\":3,\"List\":[{\"kugouId\":2002,\"userNickName\":\"Amy\",\"userEasymobName\":\"amy\"}]}");
        ContactManager.getInstance().syncContacts();
        // The stored version reaching 3 shows that the sync has written the contact locally.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ContactsVerTable.getSqlBuilder().getLocalVersion() == 3;
            }
        });
        receive("amy", "hello");
        // These two new-message counts are expected to be reset to 0 once the list is opened.
        UserSession.getPreferences().addNewMsgCount(2);

        Activity screen = open(launcher, MessageListFragment.class, new Bundle());
        final ListView list = (ListView) screen.findViewById(R.id.sg_lv_contacts);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Four rows: Amy's chat and the like, follow and system entries.
                return list.getAdapter().getCount() == 4;
            }
        });
        String rows = rows(list);
        // Amy's row shows her name, the last message and an unread badge of 1.
        assertTrue(rows, rows.contains("Amy hello") && rows.contains("[1]"));
        assertTrue(rows, rows.contains("喜欢提醒") && rows.contains("关注提醒") && rows.contains("系统消息"));
        assertEquals(0, UserSession.getPreferences().getNewMsgCount());
        Class<?>[] opens = {ChatFragment.class, LikeMsgFragment.class, FansMsgFragment.class};
        String[] entries = {"Amy", "喜欢提醒", "关注提醒"};
        for (int i = 0; i < 3; i++) {
            // Counts the row breaks before the entry's text. If it appears in the third row, the
            // prefix holds two "\n", which split with limit -1 gives three parts, so the position
            // is 2.
            int position = rows.substring(0, rows.indexOf(entries[i])).split("\n", -1).length - 1;
            // Clicks a freshly built row view at that position, which must start the screen listed
            // in opens at the same index.
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            assertOpens(shadowOf(screen).getNextStartedActivity(), opens[i]);
        }

        // a new message reloads the open list; without fans the fans entry is left out
        me.setFansNum(0);
        receive("amy", "still there?");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A new message reloads the open list: Amy plus two notice entries.
                return list.getAdapter().getCount() == 3;
            }
        });
        rows = rows(list);
        assertTrue(rows, rows.contains("Amy still there?") && rows.contains("[2]") && !rows.contains("关注提醒"));
    }

    @Test
    public void chatSendsNonEmptyTextAndShowsReceivedMessages() {
        Activity chat = open(launcher, ChatFragment.class, ChatFragment.createUserArguments(user(2002, "Amy", "amy")));
        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
        View send = chat.findViewById(R.id.btn_send);
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation("amy", EMConversation.EMConversationType.Chat, true);

        // Text of spaces only is not sent, so the conversation stays empty.
        input.setText("   ");
        send.performClick();
        assertEquals(0, conversation.getAllMsgCount());

        input.setText("hi Amy");
        send.performClick();
        ListView list = chatList(chat);
        assertEquals("hi Amy", ((EMTextMessageBody) conversation.getLastMessage().getBody()).getMessage());
        assertEquals("hi Amy", rowText(list, 0, R.id.tv_chatcontent));
        // A sent message also clears the input field.
        assertEquals("", input.getText().toString());

        receive("amy", "hello back");
        // Runs the queued main-thread work so the received message reaches the list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("hello back", rowText(list, 1, R.id.tv_chatcontent));
        // The incoming message counts as read while its chat is open.
        assertEquals(0, conversation.getUnreadMsgCount());
    }

    @Test
    public void chatShowsTheNewestTwentyAndLoadsOlderOnPull() throws Exception {
        // Puts 25 messages, m0 to m24, in Amy's conversation.
        for (int i = 0; i < 25; i++) {
            receive("amy", "m" + i);
        }
        // as after a login, only the newest message of each chat stays in memory
        EMClient.getInstance().chatManager().loadAllConversations();
        Activity chat = open(launcher, ChatFragment.class, ChatFragment.createUserArguments(user(2002, "Amy", "amy")));
        ListView list = chatList(chat);
        // The chat shows the newest 20, m5 to m24, so its first row is m5.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("m5", rowText(list, 0, R.id.tv_chatcontent));

        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The refresh listener is a private field, so it is read by reflection and called directly
        // in place of a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(
                ((EaseChatMessageList) chat.findViewById(R.id.message_list)).getSwipeRefreshLayout())).onRefresh();
        // Advances the main looper's clock by 600 ms so work the refresh posts with a delay runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(25, list.getAdapter().getCount());
        // The five older messages are loaded above, bringing m0 to the top.
        assertEquals("m0", rowText(list, 0, R.id.tv_chatcontent));
    }

    @Test
    public void imageMessageOpensTheBigImageView() throws Exception {
        // Writes an 8 by 8 PNG to serve as the picked picture.
        File picture = new File(app.getFilesDir(), "picture.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        FragmentActivity chat = open(launcher, ChatFragment.class, ChatFragment.createUserArguments(user(2002, "Amy", "amy")));
        // Delivers the picture as the result of request code 3, which sends it as an image
        // message.
        fragment(chat, ChatFragment.class).onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ListView list = chatList(chat);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertOpens(next, ShowBigImageFragment.class);
        // The big-image screen is given the local file path.
        assertEquals(picture.getAbsolutePath(), args(next).getString("IMG_URL"));
        Activity bigImage = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
        assertTrue(bigImage.findViewById(R.id.image) instanceof EasePhotoView);
    }

    @Test
    public void videoRowsOpenTheVideoPage() {
        // A text message whose body is video JSON and whose is_introvideo_msg attribute is set is
        // shown as an intro-video row. Its from field is set to amy.
        EMMessage intro = EMMessage.createTxtSendMessage("{\"videotitle\":\"Intro\",\"videothumb\":\"\",\"videohash\":\"h1\"}", "me");
        intro.setFrom("amy");
        intro.setAttribute("is_introvideo_msg", true);
        EMClient.getInstance().chatManager().sendMessage(intro);
        FragmentActivity chat = open(launcher, ChatFragment.class, ChatFragment.createUserArguments(user(2002, "Amy", "amy")));
        VideoEntity mine = new VideoEntity();
        mine.setVideoId(77);
        mine.setVideoTitle("My song");
        mine.setVideoHash("h77");
        ArrayList<VideoEntity> picked = new ArrayList<VideoEntity>();
        picked.add(mine);
        // The picked video is sent as the chat's second row.
        fragment(chat, ChatFragment.class).onVideosSelected(picked);

        ListView list = chatList(chat);
        assertEquals("My song", rowText(list, 1, R.id.sg_tv_title));
        String[] hashes = {"h1", "h77"};
        for (int i = 0; i < 2; i++) {
            // Each video row opens the video page with a VideoEntity carrying that row's hash.
            list.getAdapter().getView(i, null, list).performClick();
            Intent next = shadowOf(chat).getNextStartedActivity();
            assertOpens(next, SimpleVideoFragment.class);
            assertEquals(hashes[i], ((VideoEntity) args(next).getParcelable("VIDEO_ENTITY")).getVideoHash());
        }
    }

    @Test
    public void likesAndFansListsLoadPageByPage() throws Exception {
        // Likes answer a full page of 20 with cursor 500, then a last page of 2 with cursor 400.
        answer("userLike/likes", page(20, 500, "{\"content\":\"liked\",\"likeMyTime\":1700000000,\"userInfo\":{\"kugouId\":3000,\"userNickName\":\"U\"}}"),
                page(2, 400, "{\"content\":\"liked\",\"likeMyTime\":1690000000,\"userInfo\":{\"kugouId\":3001,\"userNickName\":\"V\"}}"));
        // Fans answer a full page of 20 with cursor 900, then a last page of 1 with cursor 800.
        answer("mention/fans", page(20, 900, "{\"kugouId\":4000,\"userNickName\":\"F\"}"), page(1, 800, "{\"kugouId\":4001,\"userNickName\":\"G\"}"));
        // Each list must ask for its second page with the first page's cursor.
        pages(LikeMsgFragment.class, "userLike/likes", 500);
        pages(FansMsgFragment.class, "mention/fans", 900);
    }

    @Test
    public void serviceChatAutoReplyButtonOpensFeedback() {
        // Opens the chat with the service account, id -1, whose replies come from the app itself.
        Activity chat = open(launcher, ChatFragment.class,
                ChatFragment.createUserArguments(user(-1, "系统消息", ChatMessageSender.SERVICE_USER)));
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("help");
        chat.findViewById(R.id.btn_send).performClick();
        // Gives the auto reply 300 ms of main-looper time to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        ListView list = chatList(chat);
        assertEquals(2, list.getAdapter().getCount());
        View reply = list.getAdapter().getView(1, null, list);
        // The reply is a second row carrying a button that opens the feedback screen.
        assertEquals("提交反馈", ((TextView) reply.findViewById(R.id.sg_tv_btn)).getText().toString());
        reply.findViewById(R.id.sg_tv_btn).performClick();
        assertOpens(shadowOf(chat).getNextStartedActivity(), FeedbackFragment.class);
    }

    /**
     * Opens a notice list, waits for its first page of 20, makes sure a second page is requested,
     * and checks that the last request carried the cursor.
     */
    private void pages(Class<? extends BaseMsgListFragment> type, String cmd, long cursor) throws Exception {
        final BaseMsgListFragment list = fragment(open(launcher, type, new Bundle()), type);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.adapter.getItemCount() >= 20;
            }
        });
        // A first page that leaves the list's end in view already asks for the next one.
        if (list.adapter.getItemCount() == 20) {
            // A list that shows exactly 20 items has not asked for more yet, so the load is
            // triggered by hand.
            list.onLoadMore(null);
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.adapter.getItemCount() > 20;
            }
        });
        // The second page request is the last one the server logged.
        String last = requests.get(requests.size() - 1);
        assertTrue(last, last.startsWith(cmd) && last.contains("\"minTime\":" + cursor));
    }

    /**
     * Builds a Data payload with size copies of item and the given cursor, for example page(2,
     * 400, x) gives {"minTime":400,"List":[x,x]}.
     */
    private static String page(int size, long minTime, String item) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < size; i++) {
            list.append(i > 0 ? "," : "").append(item);
        }
        return "{\"minTime\":" + minTime + ",\"List\":[" + list + "]}";
    }

    private void answer(String cmd, String... data) {
        // Copied into an ArrayList because the handler removes entries and the list from
        // Arrays.asList cannot shrink.
        answers.put(cmd, Collections.synchronizedList(new ArrayList<String>(java.util.Arrays.asList(data))));
    }

    private static User user(long id, String nickName, String imName) {
        User user = new User();
        user.setUserId(id);
        user.setNickName(nickName);
        user.setEasymobName(imName);
        return user;
    }

    private static void receive(String from, String text) {
        // Builds a text message to "me" with the contact as its sender, which the tests treat as a
        // message received from that contact.
        EMMessage message = EMMessage.createTxtSendMessage(text, "me");
        message.setFrom(from);
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    private static FragmentActivity open(Activity from, Class<?> fragment, Bundle args) {
        ActivityNavigator.startActivity(from, fragment, args);
        // The navigator's start is recorded on the launcher's shadow; that intent then builds the
        // real ContainerActivity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertOpens(intent, fragment);
        FragmentActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        // Runs pending main-thread work so the fragment has loaded before the test reads its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static <T> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Fails the test when the activity holds no fragment of that type.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ListView chatList(Activity chat) {
        ListView list = ((EaseChatMessageList) chat.findViewById(R.id.message_list)).getListView();
        // Runs pending main-thread work so the adapter reflects messages added since the last
        // refresh.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds a fresh row view for the position and reads the text of one view in it.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Each row as its visible texts joined by spaces, an unread badge as [n]; rows end with "\n".
     */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), rows);
            rows.append('\n');
        }
        // Removes the space left after each row's last text.
        return rows.toString().replace(" \n", "\n");
    }

    private static void collect(View view, StringBuilder out) {
        // Skips hidden views with all their children, so texts the user cannot see never count.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. The unread badge is wrapped in brackets, so a row with name,
        // last message and badge 1 reads "Amy hello [1]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            out.append(view.getId() == R.id.sg_tv_unread ? "[" + text + "]" : text).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * The screen a ContainerActivity intent opens is named by one of its extras.
     */
    private static void assertOpens(Intent intent, Class<?> fragment) {
        assertNotNull("nothing started", intent);
        // The fragment's class name may sit directly in the extras or inside a nested bundle, so
        // the search recurses.
        assertTrue(intent.toString(), extrasName(intent.getExtras(), fragment.getName()));
    }

    private static boolean extrasName(Bundle extras, String name) {
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (name.equals(value) || value instanceof Bundle && extrasName((Bundle) value, name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The fragment arguments inside a ContainerActivity intent: the extras or a bundle among them.
     */
    private static Bundle args(Intent intent) {
        // Takes the first bundle among the extras; if there is none, the extras themselves are the
        // arguments.
        Bundle extras = intent.getExtras();
        for (String key : extras.keySet()) {
            if (extras.get(key) instanceof Bundle) {
                return (Bundle) extras.get(key);
            }
        }
        return extras;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives each condition 5 seconds. Each pass runs the main looper's queue, then sleeps 20
        // ms so the server and background threads can progress.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
