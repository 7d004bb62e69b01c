/*
 * Lets the user choose up to ten interest tags, either by checking preset tags in one tag cloud or
 * by typing custom tags into a second cloud, and returns the result to the calling activity. The
 * presenter is created in onViewCreated, and the preset list arrives through showTags. showTags
 * checks each preset that matches the session user's comma-separated interests and moves every
 * other saved interest into the custom cloud. The ten-tag limit and the commit button's enabled
 * state are both based on the custom-tag count plus the number of checked preset boxes, and that
 * number is read from the CheckBox views each time it is needed.
 */
package com.zaltatro.game.showguys.personalHome.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.personalHome.contract.VideoListContract;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.personalHome.lists.HobbyChooseAdapter;
import com.zaltatro.game.showguys.personalHome.presenter.ProfileInfoPresenter;
import com.zaltatro.game.showguys.personalHome.model.UserRepository;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.ui.base.BaseTitleFragment;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.widget.PressViews.PressImageView;
import com.zaltatro.showguys.framework.widget.tagview.TagAdapter;
import com.zaltatro.showguys.framework.widget.tagview.TagCloudLayout;

import java.util.ArrayList;
import java.util.List;

public class HobbyEditFragment extends BaseTitleFragment implements View.OnClickListener,
        VideoListContract.VideoListView {
    public static final String[] interestTags = {"酒吧", "宠物", "跳舞", "绘画", "摄影", "理财", "旅游", "美食", "动漫", "睡觉", "宅",
            "电玩游戏", "星座", "影视", "球类运动", "音乐", "聊天", "时尚", "读书写作"};
    public static final String[] defaultTags = {"怂恿基友排喜茶", "看Live"};

    TagCloudLayout chosenTagLayout;
    TagCloudLayout defaultTagLayout;
    TagAdapter defaultTagAdapter;
    HobbyChooseAdapter chosenTagAdapter;

    VideoListContract.LoadCallback presenter;
    /**
     * Preset tag list handed in by showTags; it is null until then, and the membership test in
     * showTags reads it.
     */
    ArrayList<String> hobbies;

    /**
     * Saved interests parsed from the session user; showTags clears and rebuilds this list on
     * every call.
     */
    ArrayList<String> userHobbies = new ArrayList<>();
    /**
     * Starting data list handed to the custom-tag adapter in initViews; later code reaches the
     * custom tags through chosenTagAdapter.getData().
     */
    ArrayList<String> chosenHobbies = new ArrayList<>();

    TextView addButton;
    TextView commitButton;
    EditText hobbyInput;
    PressImageView cleanButton;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleView().setText("兴趣爱好");
        // A presenter created here replaces any presenter passed to setPresenter. initViews runs
        // before onDone so that the adapters and layouts used by showTags already exist.
        presenter = new ProfileInfoPresenter(this, new UserRepository());
        initViews();
        presenter.onDone();
    }

    private void initViews() {
        addButton = (TextView) findViewById2(R.id.sg_tv_add);
        addButton.setOnClickListener(this);
        commitButton = (TextView) findViewById2(R.id.sg_tv_hobby_commit);
        commitButton.setOnClickListener(this);
        cleanButton = (PressImageView) findViewById2(R.id.sg_tv_clean);
        cleanButton.setOnClickListener(this);
        hobbyInput = (EditText) findViewById2(R.id.sg_et_hobby);
        hobbyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the input holds at least one character.
                if (s != null && s.toString().length() > 0) {
                    cleanButton.setVisibility(View.VISIBLE);
                } else {
                    cleanButton.setVisibility(View.GONE);
                }
            }
        });
        // Rejects an insertion only when it is exactly one space or one newline, by returning an
        // empty string. Returning null keeps the input unchanged, so longer pasted text that
        // contains spaces still gets through.
        hobbyInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if(source.toString().contentEquals(" ") || source.toString().contentEquals("\n")) {
                    return "";
                }
                return null;
            }
        }});
        defaultTagLayout = (TagCloudLayout) findViewById2(R.id.sg_tag_hobby_default);
        defaultTagAdapter = new TagAdapter(getActivity(), true);
        defaultTagLayout.setAdapter(defaultTagAdapter);
        defaultTagLayout.setItemClickListener(new TagCloudLayout.OnItemClickListener() {
            public void onItemClick(int position) {

            }
            // The sum is taken from the checkbox states at callback time. Only a sum above 10
            // shows the toast and unchecks the box, so a sum of exactly 10 is kept. For example, 7
            // custom tags plus 4 checked presets gives 11, so the new check is undone.
            public void onItemChecked(int position, boolean checked) {
                if(checked) {
                    String tag = hobbies.get(position);
                    if (chosenTagAdapter.getCount() + getCheckedDefaultTags().size() >= 10) {
                        if (chosenTagAdapter.getCount() + getCheckedDefaultTags().size() > 10) {
                            ToastUtils.show("最多可设置10个标签");
                            ((CheckBox) defaultTagLayout.getChildAt(position)).setChecked(false);
                        }
                    }
                }
                // This runs for both checks and unchecks, including the undo above, so the commit
                // button always matches the current total.
                updateCommitState();
            }
        });

        chosenTagLayout = (TagCloudLayout) findViewById2(R.id.sg_tag_hobby_chose);
        chosenTagAdapter = new HobbyChooseAdapter(getActivity());
        chosenTagLayout.setAdapter(chosenTagAdapter);

        chosenTagAdapter.setData(chosenHobbies);
        chosenTagAdapter.notifyDataSetChanged();
        chosenTagLayout.setItemClickListener(new TagCloudLayout.OnItemClickListener() {
            public void onItemClick(int position) {
                // Clicking a custom tag removes it. The cloud is hidden once the last one is gone.
                chosenTagAdapter.getData().remove(position);
                chosenTagAdapter.notifyDataSetChanged();
                if (chosenTagAdapter.getCount() == 0) {
                    chosenTagLayout.setVisibility(View.GONE);
                } else {
                    chosenTagLayout.setVisibility(View.VISIBLE);
                }
                updateCommitState();
            }
            public void onItemChecked(int position, boolean checked) {}
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.sg_fragment_hobby;
    }

    @Override
    public void showTags(ArrayList<String> hobbies) {
        this.hobbies = hobbies;
        defaultTagAdapter.setData(hobbies);
        defaultTagAdapter.notifyDataSetChanged();

        // The interests are stored as one comma-separated string. For example, "reading,hiking"
        // becomes ["reading", "hiking"]. An empty string yields no interests.
        User user = UserSession.getPreferences().getUser();
        userHobbies.clear();
        if (!TextUtils.isEmpty(user.getInterestInfo())) {
            String[] hobbyArray = TextUtils.split(user.getInterestInfo(), ",");
            for (int i = 0; i < hobbyArray.length; i++) {
                userHobbies.add(hobbyArray[i]);
            }
        }
        chosenTagAdapter.getData().clear();

        // A saved interest that equals a preset checks that preset's box. One that is not in the
        // preset list goes to the custom cloud. With "reading" as a preset, "reading,hiking"
        // checks reading and adds hiking as a custom tag.
        for (int i = 0; i < userHobbies.size(); i++) {
            String chooseHobby = userHobbies.get(i);
            // This assumes child view i of the preset layout is the CheckBox for adapter position
            // i. getCheckedDefaultTags relies on the same mapping.
            for (int tagIndex = 0; tagIndex < defaultTagAdapter.getCount(); tagIndex++) {
                if(defaultTagAdapter.getData().get(tagIndex).equals(chooseHobby)) {
                    ((CheckBox)defaultTagLayout.getChildAt(tagIndex)).setChecked(true);
                }
            }
            if (!this.hobbies.contains(chooseHobby)) {
                chosenTagAdapter.getData().add(chooseHobby);
            }
        }

        if (chosenTagAdapter.getData().size() == 0) {
            chosenTagLayout.setVisibility(View.GONE);
        } else {
            chosenTagLayout.setVisibility(View.VISIBLE);
        }
        chosenTagAdapter.notifyDataSetChanged();
        updateCommitState();
    }

    @Override
    public void setPresenter(VideoListContract.LoadCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The text is added only when it is non-empty, not already a custom tag, and the total
            // is below 10. Text equal to a preset is neither added nor checked, but the input is
            // still cleared. Duplicate custom text leaves the input unchanged and shows no
            // message.
            case R.id.sg_tv_add:
                String addHobby = hobbyInput.getText().toString();
                if (!chosenTagAdapter.getData().contains(addHobby)
                        && chosenTagAdapter.getCount() + getCheckedDefaultTags().size() < 10
                        && !TextUtils.isEmpty(addHobby)) {
                    if (!defaultTagAdapter.getData().contains(addHobby)) {
                        chosenTagLayout.setVisibility(View.VISIBLE);
                        chosenTagAdapter.getData().add(addHobby);
                        chosenTagAdapter.notifyDataSetChanged();
                        updateCommitState();
                    }
                    hobbyInput.setText("");
                } else if (chosenTagAdapter.getCount() + getCheckedDefaultTags().size() >= 10) {
                    ToastUtils.show("最多可设置10个标签");
                }
                break;
            case R.id.sg_tv_clean:
                hobbyInput.setText("");
                break;
            // The result lists custom tags first, then checked presets in cloud order, under the
            // extra "hobbies" with RESULT_OK, and the activity is then closed.
            case R.id.sg_tv_hobby_commit:
                Intent intent = new Intent();
                ArrayList<String> commitHobbies = new ArrayList<>();
                commitHobbies.addAll(chosenTagAdapter.getData());
                commitHobbies.addAll(getCheckedDefaultTags());
                intent.putStringArrayListExtra("hobbies", commitHobbies);
                getActivity().setResult(Activity.RESULT_OK, intent);
                finishActivity();
                break;
        }
    }

    /**
     * Builds a new list on each call by scanning every preset CheckBox, so callers always see the
     * live checked state in layout order.
     */
    private List<String> getCheckedDefaultTags() {
        List<String> defCheckTag = new ArrayList<>();
        CheckBox cb;
        for (int i = 0; i < defaultTagAdapter.getCount(); i++) {
            cb = (CheckBox) defaultTagLayout.getChildAt(i);
            if (cb.isChecked()) {
                defCheckTag.add(defaultTagAdapter.getData().get(i));
            }
        }
        return defCheckTag;
    }

    /**
     * Commit is enabled only when at least one custom or preset tag is selected.
     */
    private void updateCommitState() {
        if (chosenTagAdapter.getCount() + getCheckedDefaultTags().size() > 0) {
            commitButton.setEnabled(true);
        } else {
            commitButton.setEnabled(false);
        }
    }
}
