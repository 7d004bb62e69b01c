/*
 * Checks that StaticCache keeps a stack for each key. push adds on top, peek returns the top
 * without removing it, pop removes the top, and an empty or unknown key peeks as null.
 */
package com.zaltatro.game.showguys.data.cache;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zaltatro.game.showguys.picksong.entity.MusicEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StaticCacheTest {

    @Test
    public void handsTheLatestSongBetweenScreensAndUnwinds() {
        StaticCache cache = StaticCache.getInstance();
        // getInstance() returns a shared instance, so anything left under this key is popped first
        // to start from an empty stack.
        while (cache.peek("key_pick_song") != null) {
            cache.pop("key_pick_song");
        }
        SongCacheItem picker = new SongCacheItem();
        SongCacheItem editor = new SongCacheItem();
        editor.mode = SongCacheItem.EditMode.EDIT;
        editor.song = new MusicEntity();
        cache.push("key_pick_song", picker);
        cache.push("key_pick_song", editor);

        assertSame(editor, cache.peek("key_pick_song"));
        assertSame(editor, cache.peek("key_pick_song"));
        cache.pop("key_pick_song");
        assertSame(picker, cache.peek("key_pick_song"));
        cache.pop("key_pick_song");
        assertNull(cache.peek("key_pick_song"));
        assertNull(cache.peek("other"));
    }
}
