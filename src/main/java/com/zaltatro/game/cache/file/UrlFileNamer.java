/*
 * Builds a cache file name from a URL, adding a short extension taken from the URL when one is
 * found.
 */
package com.zaltatro.game.cache.file;

import android.text.TextUtils;

import com.zaltatro.game.source.SourceUtils;

/**
 * Url file naming strategy. Convert key(url) as file name.
 *
 */
public class UrlFileNamer implements FileNamer {

    @Override
    public String generateName(String url) {
        String extension = extension(url);
        String name = SourceUtils.toName(url);
        name = TextUtils.isEmpty(extension) ? name : name + "." + extension;
        return name;
    }

    /**
     * Returns the text after the last dot only if that dot comes after the last slash and at most
     * four characters follow it. For example, "a/b.jpeg" (length 8, dot at 3) gives 3+6 > 8, so
     * "jpeg".
     */
    protected String extension(String url) {
        int dotIndex = url.lastIndexOf('.');
        int slashIndex = url.lastIndexOf('/');
        return dotIndex != -1 && dotIndex > slashIndex && dotIndex + 2 + 4 > url.length()
                ? url.substring(dotIndex + 1, url.length()) : "";
    }
}
