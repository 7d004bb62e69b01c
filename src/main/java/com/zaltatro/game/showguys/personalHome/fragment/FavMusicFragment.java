/*
 * Lets the user pick a favourite song from a search and returns it to the calling activity. A tap
 * on the search button builds a FavMusicListFragment for the typed keyword and swaps it into the
 * content area through the child fragment manager. When that list reports a pick through
 * OnSongPickedListener, the file name and hash are put on a RESULT_OK intent and the activity
 * finishes. The clear button is shown only while the field has text, and the soft keyboard is
 * requested on open.
 */
package com.zaltatro.game.showguys.personalHome.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.ui.base.BaseTitleFragment;
import com.zaltatro.showguys.framework.util.MainThread;
import com.zaltatro.showguys.framework.widget.PressViews.PressImageView;

public class FavMusicFragment extends BaseTitleFragment implements FavMusicListFragment.OnSongPickedListener{

    PressImageView clearButton;
    EditText searchEdit;
    TextView searchButton;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleView().setText("最喜欢的音乐");
        initViews();
    }

    private void initViews() {
        searchEdit= (EditText) findViewById(R.id.sg_et_search);
        searchButton = (TextView) findViewById(R.id.sg_tv_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearchResult();
            }
        });
        clearButton = (PressImageView) findViewById(R.id.search_clean_content);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEdit.setText("");
            }
        });
        // The field is focused right away so typing can start without a tap.
        searchEdit.setFocusable(true);
        searchEdit.requestFocus();
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // A hardware Enter key event is consumed and starts no search. Editor actions from
                // the soft keyboard's action button arrive with a null event and fall through to
                // false.
                if(keyEvent!=null&&keyEvent.getKeyCode()==KeyEvent.KEYCODE_ENTER){
                    return true;
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // For example, typing "a" shows the clear button, and deleting back to "" hides it
                // again. Its visibility before the first edit comes from the layout.
                if (editable != null && editable.toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);

                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        // Asks the window to show the soft keyboard while this screen is active.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.sg_fragment_fav_music;
    }

    private void openSearchResult(){
        // The keyboard is hidden before the results replace the content area.
        MainThread.hideSoftInput(getActivity());
        // Each search builds a new list fragment and replaces the old one, so earlier results and
        // their state are dropped. The transaction commits asynchronously.
        FragmentTransaction fragmentTransaction=getChildFragmentManager().beginTransaction();
        FavMusicListFragment fragment=new FavMusicListFragment();
        // The keyword is read once here; later edits to the field do not affect this list.
        fragment.setKeyword(searchEdit.getText().toString());
        fragment.setOnSongPickedListener(this);
        fragmentTransaction.replace(R.id.sg_layout_fav_music_content,fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onSongSelected(String songFileName, String songHash) {
        Intent intent=new Intent();
        intent.putExtra("songFileName",songFileName);
        intent.putExtra("songHash",songHash);
        // The result is set before finishing so it is delivered to the caller; songFileName and
        // songHash are the extra keys.
        getActivity().setResult(Activity.RESULT_OK,intent);
        finishActivity();
    }
}
