/*
 * Drives five dialogs in a Robolectric activity and checks each one through its views. Rows and
 * buttons are clicked with performClick, the callbacks append strings to the events list, and the
 * list's toString is compared with the expected order. Window gravity and width are read from the
 * dialog's window attributes after show(), and isShowing() tells whether a click closed the
 * dialog. JUnit makes a new test instance for each test method, so each test gets its own activity
 * from setUp and an empty events list.
 */
package com.zaltatro.game.showguys.app.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.guide.GuideDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private Activity activity;
    /**
     * Callbacks log here in call order. Comparing toString() checks both which callbacks ran and
     * their sequence, e.g. "[album, camera, cancel]".
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so dialogs can be shown on
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void optionDialogReportsRowsByIndexAndCancelCloses() {
        OptionDialog dialog = new OptionDialog(activity);
        dialog.addOption("拍照");
        // A null option goes between two labels. The test expects only two rows, and expects the
        // second row to report index 1 with the third label, so a null entry takes neither a row
        // nor an index.
        dialog.addOption(null);
        dialog.addOption("相册");
        dialog.setOptionListener(new OptionDialog.OptionListener() {
            @Override
            public void onOptionClick(int clickIndex, View view) {
                events.add("option" + clickIndex + ":" + ((TextView) view).getText());
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        });
        dialog.show();
        LinearLayout rows = dialog.findViewById(R.id.sg_ll_container);
        assertEquals(2, rows.getChildCount());
        // Clicking a row reports it but leaves the dialog open. Only the cancel view closes the
        // dialog and fires onCancel.
        rows.getChildAt(1).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.sg_tv_cancel).performClick();
        assertEquals("[option1:相册, cancel]", events.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void genderDialogForwardsChoicesAndIsCentred() {
        GenderDialog dialog = new GenderDialog(activity);
        // Only the female listener is set, so the male click that follows must add nothing to
        // events and must not throw.
        dialog.setOnFemaleListener(v -> events.add("female"));
        dialog.show();
        assertEquals(Gravity.CENTER, dialog.getWindow().getAttributes().gravity);
        assertEquals("不限性别", ((TextView) dialog.findViewById(R.id.sg_person_info_dialog_tv_unspecial)).getText());
        dialog.findViewById(R.id.sg_person_info_dialog_tv_male).performClick();
        dialog.findViewById(R.id.sg_person_info_dialog_tv_female).performClick();
        assertEquals("[female]", events.toString());
        dialog.findViewById(R.id.sg_person_info_dialog_tv_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void photoDialogSitsAtTheBottomFullWidthAndForwardsChoices() {
        PhotoDialog dialog = new PhotoDialog(activity);
        dialog.setOnTakePhotoListener(v -> events.add("camera"));
        dialog.setOnAlbumListener(v -> events.add("album"));
        dialog.setOnCancelModifyListener(v -> events.add("cancel"));
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        dialog.findViewById(R.id.sg_person_info_dialog_tv_album).performClick();
        dialog.findViewById(R.id.sg_person_info_dialog_tv_take_photo).performClick();
        dialog.findViewById(R.id.sg_person_info_dialog_tv_cancel).performClick();
        assertEquals("[album, camera, cancel]", events.toString());
    }

    @Test
    public void nicknameDialogHandsBackWhatWasTypedAndEmptyWhenNothingWas() {
        NicknameDialog dialog = new NicknameDialog(activity);
        dialog.setTitleText("修改昵称");
        // getNickname() is read inside the listener, so each entry records the text at the moment
        // OK was pressed: empty before setText, then the typed name.
        dialog.setOkListener(v -> events.add("ok:" + dialog.getNickname()));
        dialog.show();
        assertEquals("修改昵称", ((TextView) dialog.findViewById(R.id.kg_tv_dialog_title)).getText());
        dialog.findViewById(R.id.kg_common_dialog_btn_ok).performClick();
        ((EditText) dialog.findViewById(R.id.kg_et_user_nick_name)).setText("小明");
        dialog.findViewById(R.id.kg_common_dialog_btn_ok).performClick();
        assertEquals("[ok:, ok:小明]", events.toString());
        // OK does not close the dialog on its own; the cancel button does.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.kg_common_dialog_btn_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void guideDialogClosesWhenItsImageIsTapped() {
        GuideDialog dialog = new GuideDialog(activity);
        dialog.setGuideImage(R.drawable.sg_img_play);
        dialog.show();
        // Tapping the guide image dismisses the dialog without any listener being set.
        dialog.findViewById(R.id.sg_iv_guide).performClick();
        assertFalse(dialog.isShowing());
    }
}
