/*
 * Round-trips a draft through its JSON. A draft with a song range, a title and one part carrying a
 * slow effect is written to its config path as the editor writes it, then read back with
 * loadFromFile. The loaded draft is compared field by field, including its hash key, its config
 * path and the part returned by firstValidPart.
 */
package com.zaltatro.game.showguys.editvideo.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltatro.game.showguys.picksong.entity.MusicEntity;
import com.zaltatro.showguys.framework.util.FileUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoClipDraftTest {

    @Test
    public void savesAndLoadsItsJsonDraftWithPartsAndEffects() throws Exception {
        VideoClipDraft draft = new VideoClipDraft();
        MusicEntity song = new MusicEntity();
        song.name = "Song";
        song.hashKey = "ab12";
        song.rangeStart = 30000;
        song.rangeEnd = 45000;
        draft.setOriginMusic(song);
        draft.setTitle("first take");
        VideoPart part = new VideoPart();
        part.filePath = draft.newPartFilePath();
        // createNewFile returns true only if nothing existed at the path, so newPartFilePath must
        // give a fresh path, and the part's file then exists, empty, before saving.
        assertTrue(new File(part.filePath).createNewFile());
        part.rangEndTime = 15000;
        part.effect = VideoEffect.Builder.create().withType(VideoEffect.EFFECT_TYPE_SLOW).withTip("slow").build();
        part.effect.startTime = 2000;
        part.effect.endTime = 4000;
        draft.addVideoPart(part);

        // As the editor saves it.
        assertTrue(FileUtils2.writeFile(draft.getConfigFilePath(), VideoClipDraft.toJson(draft), false));
        VideoClipDraft loaded = VideoClipDraft.loadFromFile(draft.getConfigFilePath());

        assertEquals("first take", loaded.getTitle());
        assertEquals(draft.getHashKey(), loaded.getHashKey());
        assertEquals(draft.getConfigFilePath(), loaded.getConfigFilePath());
        assertEquals("ab12", loaded.getOriginMusic().hashKey);
        assertEquals(45000, loaded.getOriginMusic().rangeEnd);
        // The part is compared by its file path, effect type, start time and tip, since the loaded
        // part is a separate object.
        VideoPart loadedPart = loaded.firstValidPart();
        assertEquals(part.filePath, loadedPart.filePath);
        assertEquals(15000, loadedPart.rangEndTime);
        assertEquals(VideoEffect.EFFECT_TYPE_SLOW, loadedPart.effect.type);
        assertEquals(2000, loadedPart.effect.startTime);
        assertEquals("slow", loadedPart.effect.selectTip);
    }
}
