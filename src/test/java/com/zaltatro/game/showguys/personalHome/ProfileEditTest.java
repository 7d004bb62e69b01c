/*
 * Robolectric tests for editing the signed-in user's profile. Each edit should reach the server's
 * record for 10001, the session user and the page. Dialog edits are made by tapping a row and then
 * a button in the latest dialog. Sub-screen edits go through pick, which checks the launched
 * fragment and returns a result intent to the host as if the sub-screen had finished. Two tests
 * follow the avatar's gallery and camera paths through their PICK and CROP intents. The last test
 * opens each sub-screen directly and checks the result it sets or the save it makes.
 */
package com.zaltatro.game.showguys.personalHome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.activity.ContainerActivity;
import com.zaltatro.game.showguys.data.storage.StoragePaths;
import com.zaltatro.game.showguys.personalHome.fragment.FavMusicFragment;
import com.zaltatro.game.showguys.personalHome.fragment.HobbyEditFragment;
import com.zaltatro.game.showguys.personalHome.fragment.PersonInfoFragment;
import com.zaltatro.game.showguys.personalHome.fragment.ProfessionFragment;
import com.zaltatro.game.showguys.personalHome.fragment.SignatureEditFragment;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.showguys.framework.widget.tagview.TagCloudLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import static com.zaltatro.game.showguys.RingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile editing: each edit goes to user/save, lands in the session and is shown again. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    private static void saved(String field, String value) throws InterruptedException {
        // Polls the server's field for 10001 until it equals value, because saves finish after the
        // tap.
        waitFor(field + " saved", () -> value.equals(StubSession.field(10001, field)));
    }

    /** Opens the sub-screen behind row and hands back its result. */
    private static void pick(ContainerActivity host, int row, Class<?> screen, Intent result) throws InterruptedException {
        click(host, row);
        Intent started = nextStarted();
        assertEquals(screen.getName(), fragmentOf(started));
        // The host gets RESULT_OK with result as the sub-screen's reply. The page reads the
        // reply's extras and saves them.
        shadowOf(host).receiveResult(started, Activity.RESULT_OK, result);
    }

    @Test
    public void dialogAndSubScreenEditsAreSavedAndShownAgain() throws Exception {
        StubSession.signIn(10001);
        ContainerActivity host = open(PersonInfoFragment.class, null);
        final View page = host.findViewById(android.R.id.content);
        assertEquals("小鱼", text(page, R.id.sg_tv_nickname));
        // These are the seeded values, present as soon as the page opens with no wait.
        assertEquals("女", text(page, R.id.sg_tv_gender));

        click(host, R.id.sg_rl_user_nickname);
        Dialog nickname = ShadowDialog.getLatestDialog();
        ((EditText) nickname.findViewById(R.id.kg_et_user_nick_name)).setText("大鱼");
        nickname.findViewById(R.id.kg_common_dialog_btn_ok).performClick();
        saved("userNickName", "大鱼");
        // After the server save, the nickname also has to reach the session user.
        waitFor("the session nickname", () -> "大鱼".equals(UserSession.getPreferences().getUser().getNickName()));

        click(host, R.id.sg_rl_user_gender);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.sg_ll_container)).getChildAt(0).performClick();
        // Gender option 0 is saved as "1" and is later shown as 男.
        saved("userSex", "1");

        click(host, R.id.sg_rl_user_birthday);
        // The dialog is committed without changes, which saves this birth date.
        ShadowDialog.getLatestDialog().findViewById(R.id.sg_birthday_dialog_tv_commit).performClick();
        saved("userBirthDate", "1990-08-08");

        click(host, R.id.sg_rl_user_zone);
        // Committing the zone dialog without changes saves this city.
        ShadowDialog.getLatestDialog().findViewById(R.id.sg_person_info_dialog_tv_commit).performClick();
        saved("userCity", "广州");

        pick(host, R.id.sg_rl_user_profession, ProfessionFragment.class, new Intent().putExtra("profession", "教育/培训"));
        saved("userProfession", "教育/培训");
        // The hobby list comes back as a string ArrayList under "hobbies" and is saved joined by
        // commas.
        pick(host, R.id.sg_rl_user_hobby, HobbyEditFragment.class,
                new Intent().putStringArrayListExtra("hobbies", new ArrayList<>(Arrays.asList("吉他", "电影"))));
        saved("userInterestInfo", "吉他,电影");
        pick(host, R.id.sg_rl_user_fav_music, FavMusicFragment.class,
                new Intent().putExtra("songHash", "e924a1f8636de6b958e3e1d776a7f1db").putExtra("songFileName", "阿杰 - 海边"));
        saved("songFileName", "阿杰 - 海边");

        // The page shows only the title after " - " in the saved file name. Polling for it also
        // waits for the earlier edits to show.
        waitFor("the edits shown", () -> "海边".equals(text(page, R.id.sg_tv_fav_music)));
        assertEquals("大鱼", text(page, R.id.sg_tv_nickname));
        assertEquals("男", text(page, R.id.sg_tv_gender));
        assertEquals("1990-08-08", text(page, R.id.sg_tv_birthday));
        assertEquals("教育/培训", text(page, R.id.sg_tv_profession));
        // Each saved hobby becomes one tag in the cloud, so two hobbies give two children.
        assertEquals(2, ((TagCloudLayout) page.findViewById(R.id.sg_layout_tag_hobby)).getChildCount());
    }

    @Test
    public void croppedAvatarIsUploaded() throws Exception {
        StubSession.signIn(10001);
        ContainerActivity host = open(PersonInfoFragment.class, null);
        click(host, R.id.sg_rl_user_head);
        // The album option launches a PICK intent. The image URI it returns then leads to a CROP
        // intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.sg_person_info_dialog_tv_album).performClick();
        Intent gallery = nextStarted();
        assertEquals("android.intent.action.PICK", gallery.getAction());
        shadowOf(host).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop output is read from StoragePaths.userIconPath, so image bytes are written there
        // before the crop result is delivered with no data.
        Files.write(new File(StoragePaths.userIconPath).toPath(), Files.readAllBytes(Paths.get("stubs/server/media/avatar.png")));
        shadowOf(host).receiveResult(crop, Activity.RESULT_OK, null);
        // The upload is checked twice: the server stores the new avatar URL, and the session
        // user's head URL picks up the same file.
        waitFor("the avatar upload", () -> StubSession.field(10001, "userAvatarUrl").endsWith("avatar-10001.png"));
        waitFor("the new head url", () -> UserSession.getPreferences().getUser().getHeadUrl().endsWith("avatar-10001.png"));
    }

    @Test
    public void aSidewaysCameraPhotoIsTurnedUprightBeforeCropping() throws Exception {
        StubSession.signIn(10001);
        ContainerActivity host = open(PersonInfoFragment.class, null);
        click(host, R.id.sg_rl_user_head);
        ShadowDialog.getLatestDialog().findViewById(R.id.sg_person_info_dialog_tv_take_photo).performClick();
        Intent camera = nextStarted();
        // The camera's photo: red left half, blue right half, tagged to be shown turned a quarter clockwise.
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                photo.setPixel(x, y, Color.RED);
            }
        }
        // The avatar directory may not exist yet, so it is created before the photo is written.
        new File(StoragePaths.avatarDir).mkdirs();
        String path = StoragePaths.avatarDir + "temp.png";
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The photo is JPEG at quality 100, so colors shift only a little and the channel
            // checks below allow for it with a threshold of 200.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(path);
        // The EXIF orientation tag asks for a 90-degree rotation. The page must rotate the pixels
        // before cropping.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("com.android.camera.action.CROP", nextStarted().getAction());
        // The same file is decoded again, so the rotation must have been written back to the path
        // the camera used.
        Bitmap upright = BitmapFactory.decodeFile(path);
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
        // (10, 5) lies in the top half, which comes from the red left half. (10, 35) lies in the
        // bottom half, which comes from the blue right half.
        assertTrue(Color.red(upright.getPixel(10, 5)) > 200);
        assertTrue(Color.blue(upright.getPixel(10, 35)) > 200);
    }

    @Test
    public void subScreensReturnTheirChoices() throws Exception {
        StubSession.signIn(10001);
        ContainerActivity professions = open(ProfessionFragment.class, null);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) professions.findViewById(R.id.sg_rv_profession_list);
        // The ninth profession row holds the option checked below. A tap returns it and finishes
        // the screen.
        list.getChildAt(8).performClick();
        assertTrue(professions.isFinishing());
        assertEquals("教育/培训", shadowOf(professions).getResultIntent().getStringExtra("profession"));

        ContainerActivity hobbies = open(HobbyEditFragment.class, null);
        final TagCloudLayout presets = (TagCloudLayout) hobbies.findViewById(R.id.sg_tag_hobby_default);
        waitFor("the preset tags", () -> presets.getChildCount() == 4);
        // The first preset tag starts out checked.
        assertTrue(((CheckBox) presets.getChildAt(0)).isChecked());
        presets.getChildAt(1).performClick();
        ((EditText) hobbies.findViewById(R.id.sg_et_hobby)).setText("篮球");
        click(hobbies, R.id.sg_tv_add);
        click(hobbies, R.id.sg_tv_hobby_commit);
        // The tag typed and added comes first in the result, ahead of the checked preset.
        assertEquals(Arrays.asList("篮球", "唱歌"), shadowOf(hobbies).getResultIntent().getStringArrayListExtra("hobbies"));

        ContainerActivity signature = open(SignatureEditFragment.class, null);
        // The counter shows the current signature's length out of the 50-character limit.
        assertEquals("6/50", text(signature.findViewById(android.R.id.content), R.id.sg_signature_tv_count));
        ((EditText) signature.findViewById(R.id.sg_et_signature)).setText("海边的歌");
        // Unlike the other sub-screens, the signature screen saves to the server itself and then
        // closes. The session signature is updated as well.
        click(signature, R.id.sg_signature_commit);
        saved("userIntro", "海边的歌");
        waitFor("the screen to close", signature::isFinishing);
        assertEquals("海边的歌", UserSession.getPreferences().getUser().getSignature());
    }
}
