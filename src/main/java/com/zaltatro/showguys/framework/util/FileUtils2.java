/*
 * Works on files named by path strings: writing and copying first make the parent folder through
 * ensureFolder, copies stream through writeStream in 8 KB chunks, and most methods print an
 * IOException and turn it into false or null, while readFileEncoded passes it on.
 */
package com.zaltatro.showguys.framework.util;

import android.content.Context;

import com.zaltatro.showguys.framework.encoding.Base64Codec;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers on plain paths. Failures are reported by the return value, not thrown, unless the
 * signature says otherwise.
 */
public class FileUtils2 {

    public static boolean exists2(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFile(String path) {
        return path != null && new File(path).isFile();
    }

    public static long getFileSize(String path) {
        // Gives 0 for a missing file, as File.length does; path must not be null.
        return new File(path).length();
    }

    /**
     * Makes the folder (or, for a file path, its parent folder) with any missing parents.
     */
    public static boolean ensureFolder(String path, boolean isFilePath) {
        File folder = isFilePath ? new File(path).getParentFile() : new File(path);
        // True when there is nothing to make (a file path with no parent, such as "a.txt"), when
        // the folder already exists, or when mkdirs made it; isDirectory is checked first because
        // mkdirs returns false for an existing folder.
        return folder == null || folder.isDirectory() || folder.mkdirs();
    }

    public static boolean createFolder(String path) {
        return ensureFolder(path, false);
    }

    /**
     * Creates an empty file and its parent folders; an existing file is replaced when overwrite is
     * set and kept otherwise.
     */
    public static boolean createFile(String path, boolean overwrite) {
        File file = new File(path);
        // The result is not checked; if the folder is missing, createNewFile below throws and
        // false is returned.
        ensureFolder(path, true);
        if (file.exists()) {
            if (!overwrite) {
                return true;
            }
            // Removes a folder at this path along with its contents, so a new empty file can take
            // its place.
            deleteRecursive(path);
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteRecursive(String path) {
        return path != null && deleteRecursive(new File(path));
    }

    private static boolean deleteRecursive(File file) {
        // listFiles is null for a plain file, which goes straight to delete; the children's
        // results are not checked, but a folder left non-empty makes the final delete return
        // false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        return deleteRecursive(path);
    }

    public static boolean copyFile(String srcPath, String destPath) {
        try {
            return copy(new FileInputStream(srcPath), destPath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyRawResource(Context context, int resId, String destPath) {
        try {
            // Catches Exception because a bad resource id throws an unchecked exception rather
            // than an IOException.
            return copy(context.getResources().openRawResource(resId), destPath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyAsset(Context context, String assetPath, String destPath, boolean overwrite) {
        // With overwrite off, an existing destination counts as success and the asset is not
        // opened.
        if (!overwrite && exists2(destPath)) {
            return true;
        }
        try {
            return copy(context.getAssets().open(assetPath), destPath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unpacks every entry of the zip under destDir; existing files are kept unless overwrite is
     * set. Entries that would land outside destDir are skipped.
     */
    public static boolean unzip(String zipPath, String destDir, boolean overwrite) {
        ZipInputStream zip = null;
        try {
            // Canonical paths resolve ".." and links, so the check below compares where entries
            // really land.
            File root = new File(destDir).getCanonicalFile();
            zip = new ZipInputStream(new FileInputStream(zipPath));
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File out = new File(root, entry.getName()).getCanonicalFile();
                // The added separator keeps a sibling such as dest2 from passing as inside dest,
                // and also skips an entry that resolves to destDir itself; "../x" resolves outside
                // and is skipped.
                if (!out.getPath().startsWith(root.getPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else if (overwrite || !out.exists()) {
                    ensureFolder(out.getPath(), true);
                    // writeStream closes only the file stream, leaving zip open for the next
                    // getNextEntry; reading zip stops at the end of the current entry.
                    writeStream(zip, new FileOutputStream(out));
                }
            }
            // True even when entries were skipped or kept.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(zip);
        }
    }

    public static boolean writeFile(String path, String content, boolean append) {
        ensureFolder(path, true);
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(path, append), "UTF-8");
            writer.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * The file's text (UTF-8, lines joined by '\n'), or null when it can't be read.
     */
    public static StringBuilder readFile(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            // readLine strips line ends, so "a\r\nb\n" reads back as "a\nb"; an empty file gives
            // an empty builder, not null.
            for (String line; (line = reader.readLine()) != null; ) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
            return sb;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * The file's bytes as Base64 text.
     */
    public static String readFileEncoded(String path) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Reads the whole file into memory before encoding; errors propagate and the stream is
        // closed either way.
        InputStream in = new FileInputStream(path);
        try {
            writeStream(in, bytes);
        } finally {
            in.close();
        }
        return Base64Codec.encode(bytes.toByteArray());
    }

    private static boolean copy(InputStream in, String destPath) throws IOException {
        try {
            // in is closed in finally even when making the folder or opening the destination
            // fails; the output is closed by writeStream.
            ensureFolder(destPath, true);
            writeStream(in, new FileOutputStream(destPath));
            return true;
        } finally {
            in.close();
        }
    }

    /**
     * Copies the whole stream into out and closes out (not in).
     */
    private static void writeStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream and may fill less than the buffer, so only n bytes
            // are written.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        // Ignores null and close errors so a finally block never replaces the method's own result.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
