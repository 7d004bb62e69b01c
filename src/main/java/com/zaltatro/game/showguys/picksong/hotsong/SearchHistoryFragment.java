/*
 * Shows hot keywords as a tag cloud and past searches as a list ending in a clear-all footer, and
 * reports a chosen keyword to the KeySelectListener installed by the owner. onViewCreated creates
 * a HotKeyPresenter, then initViews, then setupListeners, which calls the presenter's loadAll and
 * clearHistory. The presenter delivers data through showHotKeys and showHistory. Deletions go
 * straight to SearchHistoryDao, and each one is mirrored in the adapter.
 */
package com.zaltatro.game.showguys.picksong.hotsong;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.adapter.SearchHistoryAdapter;
import com.zaltatro.game.showguys.data.db.dao.SearchHistoryDao;
import com.zaltatro.game.showguys.data.pojos.HotKeyWordEntity;
import com.zaltatro.game.showguys.data.row.RankItem;
import com.zaltatro.game.showguys.picksong.presenter.HotKeyPresenter;
import com.zaltatro.game.showguys.picksong.contract.HotKeyContract;
import com.zaltatro.game.showguys.picksong.remote.HotKeyModelImpl;
import com.zaltatro.showguys.framework.widget.irecyclerview.IRecyclerView;
import com.zaltatro.showguys.framework.widget.tagview.TagAdapter;
import com.zaltatro.showguys.framework.widget.tagview.TagCloudLayout;

import java.util.ArrayList;

public class SearchHistoryFragment extends PickSongReceiver implements View.OnClickListener, HotKeyContract.HotKeyView {
    private TagCloudLayout tagCloud;
    private IRecyclerView historyList;
    private TagAdapter tagAdapter;

    View footerView;

    private KeySelectListener clickListener;


    HotKeyContract.HotKeyPresenter presenter;
    private SearchHistoryAdapter historyAdapter;
    private LinearLayout hotLayout;
    private LinearLayout historyLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sg_fragment_search_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned directly from the constructor; setPresenter writes the same field if the
        // presenter calls it.
        presenter = new HotKeyPresenter(this, new HotKeyModelImpl());
        initViews();
        setupListeners();
    }

    private void initViews() {
        footerView =  LayoutInflater.from(getActivity()).inflate(R.layout.sg_view_clean_history, null, false);
        tagCloud = (TagCloudLayout) findViewById(R.id.search_hot_container);
        hotLayout = (LinearLayout) findViewById(R.id.search_hot_layout);
        historyLayout = (LinearLayout) findViewById(R.id.search_history_layout);

        historyList = (IRecyclerView) findViewById(R.id.search_history_rv);
        historyList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The footer is added once and reused; its visibility tracks whether any history is shown.
        historyList.addFooterView(footerView);
    }

    private void setupListeners() {

        presenter.loadAll();




        historyAdapter = new SearchHistoryAdapter(getActivity(), new SearchHistoryAdapter.SearchHistoryClickListener() {
            @Override
            public void onItemClick(RankItem history) {
                // Taps made before setClickKeyListener is called are ignored.
                if(clickListener != null) {
                    clickListener.onKeySelected(history.name);
                }
            }
        }, new SearchHistoryAdapter.SearchHistoryDeleteListener() {
            @Override
            public void onDelete(RankItem history) {
                // Removes the entry by its keyword text and empties the adapter before calling the
                // presenter's clearHistory. Because showHistory appends, anything the presenter
                // delivers afterwards goes into an empty list instead of duplicating the old rows.
                SearchHistoryDao searchHistoryOperator = new SearchHistoryDao();
                searchHistoryOperator.deleteByKey(history.name);
                searchHistoryOperator.close2();
                historyAdapter.clearItems();
                presenter.clearHistory();
                historyAdapter.notifyDataSetChanged();
            }
        });
        historyList.setIAdapter(historyAdapter);
        // Called with a freshly created, empty adapter, so any history delivered through
        // showHistory starts from nothing.
        presenter.clearHistory();

        tagCloud.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void onItemChecked(int position, boolean isChecked) {

                // Forwards only check events, and reads the text from the current tagAdapter at
                // that position.
                if(isChecked && clickListener != null) {
                    clickListener.onKeySelected(tagAdapter.getTagText(position));
                }
            }

            @Override
            public void onItemClick(int position) {

            }
        });

        tagCloud.setSingleCheckListener(new TagCloudLayout.SingleCheckListener() {
            @Override
            public void onSingleCheck(int position) {
                // Keeps exactly the tapped tag checked.
                tagCloud.setSingleChecked(position);
            }
        });

        historyList.getFooterContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Deletes every stored entry, empties the list and hides the footer. The footer reappears
        // only when showHistory receives a non-empty list.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchHistoryDao searchHistoryOperator = new SearchHistoryDao();
                searchHistoryOperator.deleteAll();
                searchHistoryOperator.close2();
                historyAdapter.clearItems();
                historyAdapter.notifyDataSetChanged();
                footerView.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_clean_history:
               break;
        }
    }

    @Override
    public void showHotKeys(ArrayList<HotKeyWordEntity> keys) {
        ArrayList<String> hotKeyNames = new ArrayList<>();

        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i).getHotKeyWord();
            hotKeyNames.add(key);
        }
        tagAdapter = new TagAdapter(getActivity(),false);
        tagAdapter.setTags(hotKeyNames);
        tagAdapter.notifyDataSetChanged();
        tagCloud.setAdapter(tagAdapter);
    }

    @Override
    public void showHistory(ArrayList<RankItem> history) {
        // A non-empty list is appended to the existing items and shows the footer. An empty list
        // only hides the footer and leaves any current items in place.
        if(history.size() > 0) {
            footerView.setVisibility(View.VISIBLE);
            historyAdapter.addItems(history);
            historyAdapter.notifyDataSetChanged();

            historyList.getChildCount();
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPresenter(HotKeyContract.HotKeyPresenter presenter) {
        this.presenter = presenter;
    }


    /**
     * The owner must set this before the user can select anything; SearchFragment does so before
     * adding this fragment.
     */
    public void setClickKeyListener(KeySelectListener clickKeyListener) {
        this.clickListener = clickKeyListener;
    }
    public  interface KeySelectListener {
        void onKeySelected(String key);
    }

}
