package com.zaltatro.game.cache.file;

/**
 * Provider that support naming files.
 *  
 */
public interface FileNamer {

	/**
	 * Returns file name associated with some key.
	 * 
	 * @param key key for {@link File} (e.g. image url)
	 * @return name for {@link File} associated with {@code key}
	 */
	String generateName(String key);

}
