/*
 * Runs song search end to end against the stub backend signed in as 10002. The test opens the
 * picker, taps its search field to reach the search screen, then searches three keywords one after
 * another on that same screen. Each search sets the text field and clicks the search button. The
 * result is judged by the exact count text, by a row in the result list, or, when nothing matches,
 * by the empty layout showing a hot-keyword hint. Finally the local history must hold exactly the
 * three keywords.
 */
package com.zaltatro.game.showguys.picksong.hotsong;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zaltatro.game.showguys.Backend;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.activity.ContainerActivity;
import com.zaltatro.game.showguys.data.cache.SongCacheItem;
import com.zaltatro.game.showguys.data.db.dao.SearchHistoryDao;
import com.zaltatro.game.showguys.data.row.RankItem;
import com.zaltatro.game.showguys.globle.AppController;
import com.zaltatro.game.showguys.utils.ToastUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.zaltatro.game.showguys.RingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Song search from the picker: results by keyword, the empty keyword, no match, and the history left. */
@RunWith(RobolectricTestRunner.class)
public class SearchSongTest {

    @Before
    public void setUp() throws Exception {
        Backend.start(10002);
        AppController.getInstance().install(RuntimeEnvironment.getApplication());
        ToastUtils.init(RuntimeEnvironment.getApplication());
        // Clears the history left by earlier runs, so the final size of 3 counts only this test's
        // searches.
        new SearchHistoryDao().deleteAll();
    }

    @Test
    public void searchByKeywordEmptyAndNoMatchLeaveHistory() throws Exception {
        ContainerActivity host = openSearch();

        search(host, "夏日");
        // The count text is compared as an exact string, so "夏日" must give exactly one result.
        waitFor("the results", () -> "共1个搜索结果".equals(text(host.getWindow().getDecorView(), R.id.tv_result_count)));
        // Reuses the picker test's helper, which lays out the result list and polls it for a row
        // whose title contains the name.
        assertNotNull(PickSongTest.songRow((ViewGroup) host.findViewById(R.id.rv_search_result_list), "夏日晴天"));

        // An empty keyword is searched as it is: every song matches.
        search(host, "");
        // This must equal the total number of seed songs, here three.
        waitFor("all songs", () -> "共3个搜索结果".equals(text(host.getWindow().getDecorView(), R.id.tv_result_count)));

        // No match: the empty state offers the hot keys.
        search(host, "不存在的歌");
        View empty = host.findViewById(R.id.search_result_empty_layout);
        waitFor("the hot-key hints", () -> empty.getVisibility() == View.VISIBLE
                && findText(empty, "夏日") != null);

        List<String> history = new ArrayList<>();
        // The name of each RankItem returned is collected, and only the names are compared.
        for (RankItem item : new SearchHistoryDao().query2(null, null, null)) {
            history.add(item.name);
        }
        assertEquals(3, history.size());
        // Only membership is checked, not order, and the empty keyword must be stored as an entry
        // of its own.
        assertTrue(history.contains("夏日") && history.contains("") && history.contains("不存在的歌"));
    }

    private static ContainerActivity openSearch() throws Exception {
        PickSongFragment.launch(RuntimeEnvironment.getApplication(), SongCacheItem.EditMode.OTHER);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ContainerActivity picker = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        // Clicking the picker's search field starts a new activity. Its intent must name
        // SearchFragment and is built into the activity that the test drives.
        picker.findViewById(R.id.et_search).performClick();
        Intent search = nextStarted();
        assertEquals(SearchFragment.class.getName(), fragmentOf(search));
        return Robolectric.buildActivity(ContainerActivity.class, search).setup().get();
    }

    private static void search(ContainerActivity host, String keyword) throws Exception {
        ((EditText) host.findViewById(R.id.et_search)).setText(keyword);
        click(host, R.id.sg_tv_search);
    }
}
