package com.zaltatro.game.showguys.data.cache;

/**
 * 静态缓存数据接口
 */
public interface CacheItem {
}
