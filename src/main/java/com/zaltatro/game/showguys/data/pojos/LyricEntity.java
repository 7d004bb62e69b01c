/*
 * Turns a JSON lyric payload into a file in the lyric directory. The constructor takes the base
 * file name, and parseJson reads the format and the Base64 content, writes the decoded bytes to
 * that directory, and records the resulting path. Only filePath and format travel through a
 * Parcel, and getFilePath gives callers the written location.
 */
package com.zaltatro.game.showguys.data.pojos;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.zaltatro.showguys.framework.util.Components;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class LyricEntity implements Parcelable, JsonParsable {


    /**
     * filePath and format are set by parseJson. fileName is set only by the public constructor.
     */
    private String filePath;
    private String format;
    private String fileName;

    public LyricEntity(String fileName) {
        this.fileName = fileName;
    }


    /**
     * fileName is not in the parcel, so an unparcelled instance has a null fileName while filePath
     * still holds the earlier path.
     */
    protected LyricEntity(Parcel in) {
        filePath = in.readString();
        format = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeString(format);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Decodes the Base64 lyric content and writes it to <lyric dir>/<fileName>.<Fmt>
    @Override
    public void parseJson(JSONObject jobj) {
        format = jobj.optString("Fmt");
        String lyricDir = String.valueOf(Components.Dirs.getLyricDir());
        // For example, fileName "abc" with Fmt "lrc" gives <lyricDir>/abc.lrc. A missing Fmt gives
        // "abc." because optString returns "".
        filePath = lyricDir+ File.separator+ fileName +"."+format;
        File file = new File(filePath);
        try {
            // If the canonical path lands outside the lyric directory, for example with fileName
            // "../x", nothing is written, although filePath already holds that path.
            if (!isInsideDir(new File(lyricDir), file)) {
                return;
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // Flag 0 is Base64.DEFAULT. A missing Content decodes to zero bytes and produces
                // an empty file. Malformed Base64 throws IllegalArgumentException, which neither
                // catch below handles.
                fos.write(Base64.decode(jobj.optString("Content"), 0));
                fos.flush();
            } finally {
                // Closing in finally releases the stream even when write or flush throws. An
                // IOException from close goes to the outer catch.
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The appended separator
     * stops a sibling such as /d/lyrics2/a from passing as inside /d/lyrics, since the prefix
     * checked is "/d/lyrics/".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public static final Creator<LyricEntity> CREATOR = new Creator<LyricEntity>() {
        @Override
        public LyricEntity createFromParcel(Parcel in) {
            return new LyricEntity(in);
        }

        @Override
        public LyricEntity[] newArray(int size) {
            return new LyricEntity[size];
        }
    };

}
