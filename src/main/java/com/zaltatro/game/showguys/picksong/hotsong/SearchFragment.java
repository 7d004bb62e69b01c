/*
 * Runs a search screen for either users or songs, selected by the "key_source" argument (1 for
 * users, 2 for songs; 1 when no arguments are given). initViews puts UserSearchFragment (source 1)
 * or SearchHistoryFragment (source 2) into content_frame. doSearch then either posts the keyword
 * as a KeyHolder event or swaps the frame for a SearchResultFragment and stores the keyword in
 * search history. The caller's own bundle travels nested under "key_bundle" and is handed to the
 * result page.
 */
package com.zaltatro.game.showguys.picksong.hotsong;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.data.db.dao.SearchHistoryDao;
import com.zaltatro.game.showguys.data.row.RankItem;
import com.zaltatro.game.showguys.holder.KeyHolder;
import com.zaltatro.game.showguys.search.view.UserSearchFragment;
import com.zaltatro.showguys.framework.util.MainThread;
import com.zaltatro.showguys.framework.widget.PressViews.PressImageView;
import com.zaltatro.showguys.framework.widget.PressViews.PressLinearLayout;

public class SearchFragment extends PickSongReceiver implements View.OnClickListener {
    PressLinearLayout backButton;
    TextView searchButton;
    EditText searchEdit;
    PressImageView cleanButton;

    SearchHistoryFragment historyFragment;
    UserSearchFragment hotFragment;
    Bundle args;
    int source = 1;

    /**
     * With a null editBundle no "key_bundle" entry is written, so args reads back as null in
     * onCreate.
     */
    public static Bundle createArguments(int sourse, Bundle editBundle) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_source",sourse);
        if(editBundle != null) {
            bundle.putBundle("key_bundle",editBundle);
        }
        return bundle;
    }

    public SearchFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            // If arguments exist but lack "key_source", getInt returns 0, which matches neither
            // branch in initViews or doSearch, so no child fragment is shown and searches do
            // nothing.
            source = getArguments().getInt("key_source");
            args = getArguments().getBundle("key_bundle");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sg_fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        backButton = (PressLinearLayout) findViewById(R.id.sg_btn_back);
        searchButton = (TextView) findViewById(R.id.sg_tv_search);
        cleanButton = (PressImageView) findViewById(R.id.search_clean_content);
        cleanButton.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reports Enter key events as handled, so they get no default processing. Searches
                // start from the search button or a selected history or hot key.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        if(source == 1) {
            searchEdit.setHint("搜索有趣的用户");
        } else {
            searchEdit.setHint("搜索歌曲名或歌手名");
        }

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the field holds at least one character.
                if (s != null && s.toString().length() > 0) {
                    cleanButton.setVisibility(View.VISIBLE);
                } else {
                    cleanButton.setVisibility(View.GONE);
                }


            }
        });

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        if(source == 1) {
            hotFragment = new UserSearchFragment();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.content_frame, hotFragment);
            transaction.commit();
        } else if(source == 2) {
            historyFragment = new SearchHistoryFragment();
            // Picking a history or hot keyword fills the field and searches immediately, which
            // also saves that keyword to history again.
            historyFragment.setClickKeyListener(new SearchHistoryFragment.KeySelectListener() {
                @Override
                public void onKeySelected(String key) {
                    searchEdit.setText(key);
                    doSearch();
                }
            });
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.content_frame, historyFragment);
            transaction.commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sg_btn_back:
                onBackPressed();
                break;
            case R.id.sg_tv_search:
                doSearch();
                break;
            case R.id.search_clean_content:
                searchEdit.setText("");
                break;
        }

    }

    /**
     * Hides the keyboard first. For source 2, replace (not add) swaps out the history page, and
     * the same text is both handed to the result page and saved. An empty field is not filtered,
     * so it still opens a result page and saves an empty entry.
     */
    private void doSearch() {
        MainThread.hideSoftInput(getActivity());

        if(source == 2) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            SearchResultFragment searchResultFragment = SearchResultFragment.newInstance();
            searchResultFragment.setKeyword(searchEdit.getText().toString());
            searchResultFragment.setArguments(args);
            transaction.replace(R.id.content_frame, searchResultFragment);
            transaction.commit();

            SearchHistoryDao searchHistoryOperator = new SearchHistoryDao();
            RankItem table = new RankItem();
            table.name = searchEdit.getText().toString();
            // Each save gets a new time-based id, even when the keyword repeats.
            table.id = System.currentTimeMillis();
            searchHistoryOperator.save(table);
            // A DAO is created per operation and closed right after the save.
            searchHistoryOperator.close2();
        } else if (source == 1){
            // The keyword goes to whatever subscribes to KeyHolder on the default EventBus; the
            // content frame is left unchanged.
            org.greenrobot.eventbus.EventBus.getDefault().post(new KeyHolder(searchEdit.getText().toString()));
        }
    }
}
