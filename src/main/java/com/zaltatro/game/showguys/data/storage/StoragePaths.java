/*
 * Fixed paths on external storage, computed once when the class loads. Under the storage root sits
 * an app folder holding songs, effects, downloads and a hidden cache tree for filters, images,
 * avatars, videos and drafts, plus a folder under the public DCIM directory. ensureDirectories
 * creates these folders only when external storage reports as mounted, and it lists each parent
 * before its children.
 */
package com.zaltatro.game.showguys.data.storage;

import android.os.Environment;

import com.zaltatro.showguys.framework.util.FileUtils2;

public class StoragePaths {


    public static final String rootDir = Environment
	    .getExternalStorageDirectory().getAbsolutePath();
    public static final String xiugeDir = rootDir + "/XiuGe/";

    public static final String effectDir = xiugeDir+"effect/";

    public static final String cacheDir=rootDir+"/XiuGe/.cache/";

    public static final String filterDir = cacheDir+"filter/";

    public static final String imageDir = cacheDir+"image/";

    public static final String videoDir = cacheDir+"video/";

    public static final String draftDir = videoDir+".draft/";

    public static final String songsDir = xiugeDir + "songs/";

    public static final String avatarDir = imageDir + ".avatar/";

    public static final String userIconPath = avatarDir + "user_icon.png";

    public static final String lookupPath = effectDir + "lookup/lookup_vertigo.png";

    public static final String dcimDir = Environment
	    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
	    .getAbsolutePath()
	    + "/xg/";

    public static final String downloadDir = xiugeDir + "Download/";

    public static void ensureDirectories(){
	boolean isSDCardAvailable = android.os.Environment
		.getExternalStorageState().equals(
			android.os.Environment.MEDIA_MOUNTED);
	// When storage is not mounted, nothing is created and the method returns without signalling
	// it.
	if(isSDCardAvailable){
	    ensureDirectory(xiugeDir);
	    ensureDirectory(songsDir);
	    ensureDirectory(cacheDir);
	    ensureDirectory(imageDir);
	    ensureDirectory(avatarDir);
	    ensureDirectory(videoDir);
	    ensureDirectory(draftDir);

	    ensureDirectory(dcimDir);
	    ensureDirectory(downloadDir);
	    ensureDirectory(effectDir);
	    ensureDirectory(filterDir);
	}
    }

    private static void ensureDirectory(String folder){
	// Paths that FileUtils2 reports as an existing file are skipped.
	if(!FileUtils2.isFile(folder)){
	    FileUtils2.ensureFolder(folder, false);
	}
    }
}
