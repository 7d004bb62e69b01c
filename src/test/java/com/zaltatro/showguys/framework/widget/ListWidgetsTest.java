/*
 * Drives three of the app's widgets inside a Robolectric activity: StackCardsView swiping,
 * IRecyclerView load-more and refresh, and TagCloudLayout checking. show() installs a view as the
 * activity's 480x800 content and advances the main looper 500 ms so that layout, posted callbacks
 * and animations complete. touch() dispatches synthetic motion events. The widget listeners append
 * strings to a shared events list, and each test asserts that list in order.
 */
package com.zaltatro.showguys.framework.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaltatro.game.showguys.app.adapter.SearchHistoryAdapter;
import com.zaltatro.game.showguys.data.row.RankItem;
import com.zaltatro.game.showguys.home.card.StackCardAdapter;
import com.zaltatro.showguys.framework.widget.irecyclerview.IRecyclerView;
import com.zaltatro.showguys.framework.widget.irecyclerview.footer.LoadMoreFooterView;
import com.zaltatro.showguys.framework.widget.stackcardview.StackCardItem;
import com.zaltatro.showguys.framework.widget.stackcardview.StackCardsView;
import com.zaltatro.showguys.framework.widget.tagview.TagAdapter;
import com.zaltatro.showguys.framework.widget.tagview.TagCloudLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest {

    private Activity activity;
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void show(View view) {
        activity.setContentView(view, new ViewGroup.LayoutParams(480, 800));
        // The 500 ms idle lets layout passes and card animations finish before anything is
        // asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same and meta state is 0; a single pointer at (x, y) is
        // all these widgets are given.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    private static class Card extends StackCardItem {
        final String name;

        Card(Context context, String name) {
            super(context);
            this.name = name;
        }

        @Override
        public View getView(View convertView, ViewGroup parent) {
            // Reuses the TextView the stack passes back, so recycled cards only get their text
            // replaced.
            TextView view = convertView != null ? (TextView) convertView : new TextView(context);
            view.setText(name);
            return view;
        }
    }

    private StackCardAdapter cards(StackCardsView stack, String... names) {
        final StackCardAdapter adapter = new StackCardAdapter();
        List<StackCardItem> items = new ArrayList<>();
        for (String n : names) {
            items.add(new Card(activity, n));
        }
        adapter.setItems(items);
        stack.setAdapter(adapter);
        // Item 0 is the top card: on dismissal it is logged with its direction and removed, so the
        // next item becomes the top card.
        stack.addOnCardSwipeListener(new StackCardsView.OnCardSwipeListener() {
            @Override
            public void onCardDismiss(int direction) {
                events.add(((Card) adapter.getItems().get(0)).name + " dismissed " + direction);
                adapter.removeItem(0);
            }

            @Override
            public void onCardScrolled(View cardView, float progress, int direction) {
                // Scroll callbacks arrive for every move, so each direction is logged only once.
                if (!events.contains("scrolled " + direction)) {
                    events.add("scrolled " + direction);
                }
            }

            @Override
            public void onCardScrollEnd(View cardView) {
                events.add("scroll end");
            }
        });
        return adapter;
    }

    private static String top(StackCardsView stack) {
        // The last child is drawn on top, so it is the visible top card.
        return ((TextView) stack.getChildAt(stack.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void swipeTopCardDismissesItInThatDirectionAndBringsTheNext() {
        StackCardsView stack = new StackCardsView(activity, null);
        StackCardAdapter adapter = cards(stack, "A", "B", "C", "D");
        show(stack);
        // Four items give only three children, so the stack lays out at most three cards at a
        // time.
        assertEquals(3, stack.getChildCount());
        assertEquals("A", top(stack));

        // swipeTopCard dismisses without a drag, and the direction it is given is passed to
        // onCardDismiss.
        stack.swipeTopCard(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        stack.swipeTopCard(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(Arrays.asList("A dismissed 1", "B dismissed 2"), events);
        assertEquals(2, adapter.getCount());
        // After two dismissals the adapter holds C and D, C is on top, and only those two cards
        // have views.
        assertEquals("C", top(stack));
        assertEquals(2, stack.getChildCount());
    }

    @Test
    public void draggingTheTopCardFarEnoughDismissesItAndAShortDragPutsItBack() {
        StackCardsView stack = new StackCardsView(activity, null);
        cards(stack, "A", "B");
        show(stack);

        // A 50 px drag to the left registers as direction 1 but falls short of the dismiss
        // distance, so the card settles back and A stays on top.
        touch(stack, MotionEvent.ACTION_DOWN, 200, 300);
        touch(stack, MotionEvent.ACTION_MOVE, 150, 300);
        touch(stack, MotionEvent.ACTION_UP, 150, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("scrolled 1", "scroll end"), events);
        assertEquals("A", top(stack));

        events.clear();
        // A 200 px drag to the right is direction 2 and far enough: the card is dismissed after
        // its scroll ends, and B comes to the top.
        touch(stack, MotionEvent.ACTION_DOWN, 100, 300);
        touch(stack, MotionEvent.ACTION_MOVE, 300, 300);
        touch(stack, MotionEvent.ACTION_UP, 300, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("scrolled 2", "scroll end", "A dismissed 2"), events);
        assertEquals("B", top(stack));
    }

    @Test
    public void iRecyclerViewCallsLoadMoreAtTheEndAndRefreshOnPullOrRequest() {
        IRecyclerView list = new IRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The click and delete callbacks log the row name, so the test can tell which row received
        // the click.
        SearchHistoryAdapter adapter = new SearchHistoryAdapter(activity, item -> events.add("click " + item.name),
                item -> events.add("delete " + item.name));
        for (String key : new String[]{"晴天", "稻香"}) {
            RankItem item = new RankItem();
            item.name = key;
            adapter.addItem(item);
        }
        list.setIAdapter(adapter);
        list.setLoadMoreEnabled(true);
        final List<View> loadMoreViews = new ArrayList<>();
        // The load-more listener receives the footer view, which is collected to check it is the
        // same object as getLoadMoreFooterView.
        list.setOnLoadMoreListener(loadMoreViews::add);
        list.setRefreshEnabled(true);
        list.setOnRefreshListener(() -> events.add("refresh"));
        show(list);

        // Two short rows do not fill 800 px, so the list reaches its end on first layout and asks
        // to load more exactly once.
        assertEquals(1, loadMoreViews.size());
        LoadMoreFooterView footer = (LoadMoreFooterView) list.getLoadMoreFooterView();
        assertSame(footer, loadMoreViews.get(0));
        assertTrue(footer.canLoadMore());
        // While the footer is LOADING, canLoadMore is false, which keeps a second load from
        // starting.
        footer.setStatus(LoadMoreFooterView.FooterStatus.LOADING);
        assertFalse(footer.canLoadMore());
        // Adapter position 2 is the second row, "稻香", so one position comes before the data rows.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("[click 稻香]", events.toString());

        list.setRefreshing(true);
        // Repeated setRefreshing(true) fires the refresh listener only once, and
        // setRefreshing(false) fires nothing.
        list.setRefreshing(true);
        list.setRefreshing(false);
        assertEquals("[click 稻香, refresh]", events.toString());

        // A pull from y 5 to y 400 in 60 px steps at the top of the list counts as a
        // pull-to-refresh and adds a second "refresh".
        touch(list, MotionEvent.ACTION_DOWN, 240, 5);
        for (int y = 40; y <= 400; y += 60) {
            touch(list, MotionEvent.ACTION_MOVE, 240, y);
        }
        touch(list, MotionEvent.ACTION_UP, 240, 400);
        assertEquals("[click 稻香, refresh, refresh]", events.toString());
    }

    @Test
    public void tagCloudKeepsOneTagCheckedAndReportsEachCheck() {
        final TagCloudLayout cloud = new TagCloudLayout(activity);
        // With false, the tags are plain selectable views; the checkable adapter below builds
        // CheckBox children.
        TagAdapter adapter = new TagAdapter(activity, false);
        adapter.setTags(new ArrayList<>(Arrays.asList("周杰伦", "林俊杰", "陈奕迅")));
        adapter.notifyDataSetChanged();
        cloud.setAdapter(adapter);
        cloud.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void onItemChecked(int position, boolean isChecked) {
                events.add(adapter.getTagText(position) + (isChecked ? " on" : " off"));
            }

            @Override
            public void onItemClick(int position) {
            }
        });
        // Routing single-check events to setSingleChecked keeps at most one tag selected.
        cloud.setSingleCheckListener(cloud::setSingleChecked);
        show(cloud);

        cloud.getChildAt(0).performClick();
        // Selecting tag 2 deselects tag 0 without an "off" event for it; only the clicked tag is
        // reported.
        cloud.getChildAt(2).performClick();
        assertFalse(cloud.getChildAt(0).isSelected());
        assertTrue(cloud.getChildAt(2).isSelected());
        // Clicking the selected tag again unselects it and reports "off".
        cloud.getChildAt(2).performClick();
        assertEquals("[周杰伦 on, 陈奕迅 on, 陈奕迅 off]", events.toString());
        // The tags are laid out within the 480 px width.
        assertTrue(cloud.getChildAt(1).getTop() >= 0 && cloud.getChildAt(2).getRight() <= 480);

        TagAdapter checkable = new TagAdapter(activity, true);
        checkable.setData(new ArrayList<>(Arrays.asList("旅行", "摄影")));
        cloud.setAdapter(checkable);
        assertTrue(cloud.getChildAt(1) instanceof CheckBox);
        // On a CheckBox child a click toggles the checked state.
        cloud.getChildAt(1).performClick();
        assertTrue(((CheckBox) cloud.getChildAt(1)).isChecked());
    }
}
