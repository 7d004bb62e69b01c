/*
 * Lets the user pick a profession from a list and returns the choice to the calling activity. A
 * choice is sent back as the "profession" extra with RESULT_OK, and the hosting activity is then
 * finished. During setup the session user's current profession is checked in the list. This needs
 * a logged-in user, because getUser() is used without a null check.
 */
package com.zaltatro.game.showguys.personalHome.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.personalHome.entity.SelectableProfession;
import com.zaltatro.game.showguys.personalHome.lists.ProfessionAdapter;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.ui.base.BaseTitleFragment;

public class ProfessionFragment extends BaseTitleFragment {
    RecyclerView professionList;
    ProfessionAdapter professionAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initProfessions();
        // The title is set after the list is built; both need the content view that onViewCreated
        // provides.
        getTitleView().setText("职业");
    }

    private void initProfessions() {
        professionList = (RecyclerView) findViewById(R.id.sg_rv_profession_list);
        professionList.setLayoutManager(new LinearLayoutManager(getActivity()));
        professionAdapter = new ProfessionAdapter(getActivity());
        professionList.setAdapter(professionAdapter);

        professionAdapter.setChooseListener(new ProfessionAdapter.OnProfessionChooseListener() {
            @Override
            public void onChoose(String profession) {
                Intent intent = new Intent();
                intent.putExtra("profession", profession);
                // The result is set before finishing, so the caller receives it along with
                // RESULT_OK.
                getActivity().setResult(Activity.RESULT_OK, intent);
                finishActivity();
            }
        });

        // mark the user's current profession as checked
        String profession = UserSession.getPreferences().getUser().getProfession();
        // With no saved profession, the checked flags the adapter starts with are left untouched.
        if (!TextUtils.isEmpty(profession)) {
            for (int i = 0; i < professionAdapter.getItems().size(); i++) {
                // Matching uses exact string equality, so only an identical name is checked and
                // every other item is unchecked. If no name matches, nothing stays checked.
                if (((SelectableProfession) professionAdapter.getItems().get(i)).getProfession().equals(profession)) {
                    ((SelectableProfession) professionAdapter.getItems().get(i)).setChecked(true);
                } else {
                    ((SelectableProfession) professionAdapter.getItems().get(i)).setChecked(false);
                }
            }
            // A single full redraw covers all the checked flags changed in the loop.
            professionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getContentLayoutId() {
        // The base class inflates this layout as the screen content below its title.
        return R.layout.sg_fragment_profession;
    }
}
