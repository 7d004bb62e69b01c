/*
 * Holds one song entity for the static cache, tagged by use; the mode stays OTHER unless set to
 * EDIT.
 */
package com.zaltatro.game.showguys.data.cache;

import com.zaltatro.game.showguys.picksong.entity.MusicEntity;

public class SongCacheItem implements CacheItem{

    /**
     * 缓存数据的使用场景
     */
    public enum EditMode{
        /** 当前数据用于编辑状态 */
        EDIT,
        OTHER
    }

    public MusicEntity song;

    public EditMode mode = EditMode.OTHER;

}
