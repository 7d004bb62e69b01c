/*
 * Opens the complete-profile form in a ContainerActivity as seed user 10004 and fills it through
 * its row dialogs. It checks what each row shows, the refusal of a birthday under 18, and what
 * reaches the stub server and the local user table on save. Setup starts the backend and empties
 * the user table before signing in. Each row dialog is taken from ShadowDialog.getLatestDialog
 * right after the click that opens it.
 */
package com.zaltatro.game.showguys.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.activity.ContainerActivity;
import com.zaltatro.game.showguys.app.ui.widgets.BirthdayDialog;
import com.zaltatro.game.showguys.data.db.user.UserDao;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.zaltatro.game.showguys.RingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The complete-profile form: each row's dialog, the age rule, the music pick, and the save. */
@RunWith(RobolectricTestRunner.class)
public class CompleteInfoTest {

    @Before
    public void setUp() throws Exception {
        startBackend();
        // Emptied first, so after the save, findWhere on login_status 1 can only return the row
        // this test writes.
        UserDao.getSqlBuilder().clearTable();
        signIn(10004); // a seed user whose profile is still empty (status 0)
    }

    private static void press(Dialog dialog, int id) {
        // Looks the view up in the dialog's own view tree rather than in the activity's, then
        // clicks it.
        dialog.findViewById(id).performClick();
    }

    @Test
    public void untouchedFormIsRefused() throws Exception {
        ContainerActivity host = open(CompleteInfoFragment.class, null);
        click(host, R.id.sg_btn_userinfo_confirm);
        // An untouched form is stopped at the nickname with this toast.
        waitFor("the refusal", () -> "请填写昵称".equals(lastToast()));
        // The server record keeps its empty nickname, and the form stays open.
        assertEquals("", StubServer.user(10004).getString("userNickName"));
        assertFalse(host.isFinishing());
    }

    @Test
    public void filledFormIsSavedToTheServer() throws Exception {
        ContainerActivity host = open(CompleteInfoFragment.class, null);
        View form = host.findViewById(android.R.id.content);

        click(host, R.id.sg_rl_user_nickname);
        Dialog nickname = ShadowDialog.getLatestDialog();
        ((EditText) nickname.findViewById(R.id.kg_et_user_nick_name)).setText("小红");
        // Confirming the nickname dialog copies its text into the form row at once, with no server
        // call yet.
        press(nickname, R.id.kg_common_dialog_btn_ok);
        assertEquals("小红", text(form, R.id.sg_tv_nickname));

        click(host, R.id.sg_rl_user_gender);
        // The female option shows 女 and is later saved as userSex 0.
        press(ShadowDialog.getLatestDialog(), R.id.sg_person_info_dialog_tv_female);
        assertEquals("女", text(form, R.id.sg_tv_gender));

        // The region list comes from the raw citiesnew file; it opens on 广东 广州.
        click(host, R.id.sg_rl_user_zone);
        // Committing without scrolling keeps the region the list opens on; on save it is split
        // into province and city.
        press(ShadowDialog.getLatestDialog(), R.id.sg_person_info_dialog_tv_commit);
        assertEquals("广东 广州", text(form, R.id.sg_tv_zone));

        click(host, R.id.sg_rl_user_birthday);
        BirthdayDialog birthday = (BirthdayDialog) ShadowDialog.getLatestDialog();
        birthday.setBirthday("2015-05-05");
        press(birthday, R.id.sg_birthday_dialog_tv_commit);
        // A 2015 birthday gives an age under 18, so it is refused with a toast and the dialog
        // stays open for another pick.
        assertEquals("年龄不能小于18岁", lastToast());
        assertTrue(birthday.isShowing());
        birthday.setBirthday("1990-08-08");
        press(birthday, R.id.sg_birthday_dialog_tv_commit);
        assertEquals("1990-08-08", text(form, R.id.sg_tv_birthday));

        click(host, R.id.sg_rl_user_music_tag);
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        // The music pick is started for a result with request code 18. The result sent back below
        // carries a song hash and a file name.
        assertEquals(18, pick.requestCode);
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("songHash", "hash-1").putExtra("songFileName", "周杰伦 - 晴天"));
        // Only the part of the file name after " - " is shown, while the hash is what gets saved.
        assertEquals("晴天", text(form, R.id.sg_tv_music_tag));

        click(host, R.id.sg_btn_userinfo_confirm);
        // The save does not finish within the click, so the test polls until the form closes.
        waitFor("the form to close", host::isFinishing);
        JSONObject saved = StubServer.user(10004);
        assertEquals("小红", saved.getString("userNickName"));
        assertEquals(0, saved.getInt("userSex"));
        assertEquals("广东", saved.getString("userProvince"));
        assertEquals("广州", saved.getString("userCity"));
        assertEquals("1990-08-08", saved.getString("userBirthDate"));
        assertEquals("hash-1", saved.getString("songHash"));
        // The user's status goes from 0 to 1 once the profile is filled.
        assertEquals(1, saved.getInt("userStatus"));
        // The form hands result code 1 back to the screen that started it.
        assertEquals(1, shadowOf(host).getResultCode());
        List<?> stored = UserDao.getSqlBuilder().findWhere("login_status", "1");
        // The local user row gets the new nickname as well as the server.
        assertEquals("小红", ((User) stored.get(0)).getNickName());
    }
}
