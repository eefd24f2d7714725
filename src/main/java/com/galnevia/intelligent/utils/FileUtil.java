/*
 * Turns a file name into its extension and a file or content Uri into a file path that can be
 * read. getFilePathByUri returns a file Uri's path as it is. For a content Uri it asks the
 * provider for a DATA path that exists on disk. Failing that, it copies the Uri's stream into the
 * cache folder, under the provider's display name or else the Uri's last segment. Any failure
 * prints a stack trace and yields null.
 */
package com.galnevia.intelligent.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtil {

    /**
     * The extension without the dot, e.g. "a.b.png" gives "png"; "" when there is none.
     */
    public static String getFormatName(String fileName) {
        if (fileName == null) return "";
        int dot = fileName.lastIndexOf('.');
        // A name with no dot and a name ending in a dot such as "name." both give "", while ".ttf"
        // gives "ttf".
        if (dot < 0 || dot == fileName.length() - 1) return "";
        return fileName.substring(dot + 1);
    }

    /**
     * The file path behind a file or content Uri. A content Uri without a DATA column is copied
     * to the cache folder under its display name. Null when nothing can be had.
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // The path is returned without checking that the file exists.
            return uri.getPath();
        }
        // Any scheme other than file or content gives null.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int i = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // A DATA value is used only when it is non-empty and names a file that exists;
                // otherwise the method falls through to the copy.
                if (i >= 0 && !TextUtils.isEmpty(cursor.getString(i)) && new File(cursor.getString(i)).exists()) {
                    return cursor.getString(i);
                }
                i = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                // The display name is kept so that the copy can use it after the cursor is closed.
                if (i >= 0) name = cursor.getString(i);
            }
        } catch (Exception e) {
            // A failed query is swallowed, so the copy below still runs, with the last path
            // segment as the name.
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        if (TextUtils.isEmpty(name)) name = uri.getLastPathSegment();
        if (TextUtils.isEmpty(name)) return null;
        // getName() strips any directory part, so "a/b.png" lands as cacheDir/b.png; an earlier
        // copy under the same name is overwritten.
        File out = new File(context.getCacheDir(), new File(name).getName());
        try {
            InputStream in = resolver.openInputStream(uri);
            if (in == null) return null;
            FileOutputStream fos = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                fos.write(buf, 0, n);
            }
            fos.close();
            in.close();
            return out.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
