/*
 * Queries the device's shared media store for files and hands the list of their paths to a
 * callback on the main thread. Each public method builds a selection, runs the query inside an
 * RxJava pipeline on the IO scheduler, walks the cursor from last row to first, and passes the
 * collected paths to its own callback interface. An error raised in the pipeline reaches the
 * callback as an empty list. The static idle flag is shared by both methods: it goes false when a
 * read starts and back to true once the cursor has been read and closed.
 */
package com.galnevia.intelligent.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LocalFileTool {

    /**
     * Callers can read this to tell whether a query is running. It is written on the calling
     * thread when a read starts and on the IO thread when the read finishes.
     */
    public static boolean idle=true;

    /**
     * Holds the MIME type list for Excel files. searchKeyWord also builds one title clause per
     * entry in this array.
     */
    public static final String[] excelType={"application/vnd.ms-excel"};


    /**
     * Lists paths of files whose MIME type ends with any of the given strings. The results arrive
     * later through iReadCallBack on the main thread, not as a return value.
     */
    public static void readFile(final String[] mimeType, Context context, final IReadCallBack iReadCallBack){
         idle=false;
        // subscribeOn below runs this map body on the IO thread, and observeOn moves the callback
        // back to the main thread, which keeps the query off the UI thread.
        Observable.just(context).map(new Func1<Context, List<String>>() {//遍历文件
            @Override
            public List<String> call(Context context) {
                List<String> pathList = new ArrayList<>();
                Uri[] external_uri = new Uri[]{MediaStore.Files.getContentUri("external")};
                String[] projection = {//文件路径
                        MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.DATE_MODIFIED
                };
                String selection = "";
                // Each type becomes a suffix match, and the matches are joined with OR. For
                // {"application/vnd.ms-excel", "text/plain"} the selection is mime_type LIKE
                // '%application/vnd.ms-excel' OR mime_type LIKE '%text/plain'.
                for (int i = 0; i < mimeType.length; i++) {
                    if (i != 0) {
                        selection = selection + " OR ";
                    }
                    selection = selection + MediaStore.Files.FileColumns.MIME_TYPE + " LIKE '%" + mimeType[i] + "'";
                }

                ContentResolver contentResolver = context.getContentResolver();
                for (int i = 0; i < external_uri.length; i++) {
                    // The URI array has one entry, so this loop runs once. A null sort order
                    // leaves the row order to the provider.
                    Cursor cursor = contentResolver.query(external_uri[i], projection, selection, null, null);
                    // When the provider returns no cursor, the map emits null, and the callback
                    // receives null as the path list.
                    if (cursor == null) {//数据库出错
                        return null;
                    }
                    Long startTime=System.currentTimeMillis();
                    // Rows are read from last to first, so the list comes out in the reverse of
                    // the provider's order. Only column 0, the file path, is kept. An empty result
                    // skips the loop and yields an empty list.
                    if (cursor.moveToLast()) {
                        while(true){
                            String path = cursor.getString(0);
                            pathList.add(path);
                            if(cursor.moveToPrevious()==false){
                                break;
                            }

                        }
                    }
                    cursor.close();

                    // Marks the read as finished, after the cursor has been closed.
                    idle=true;
                    Long endTime=System.currentTimeMillis();
                    // Logs, under the tag endTime, the milliseconds spent walking the cursor.
                    Log.e("endTime",(endTime-startTime)+"");
                }
                return pathList;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<String>>() {//数据获取完成，通知主线程更新ui
                    @Override
                    public void call(List<String> pathList) {
                        iReadCallBack.callBack(pathList);
                    }
                }, new Action1<Throwable>() {// a failed query is reported as no files found
                    @Override
                    public void call(Throwable throwable) {
                        iReadCallBack.callBack(new ArrayList<String>());
                    }
                });
    }

    public interface IReadCallBack {
        void callBack(List<String> pathlist);
    }

    /**
     * Lists paths of files in the external media store whose title contains keyWord anywhere. The
     * results arrive later through iSearchCallBack on the main thread, and a pipeline error
     * arrives as an empty list.
     */
    public static  void searchKeyWord(Context context,final String keyWord,final ISearchCallBack iSearchCallBack){
         idle=false;
        Observable.just(context).map(new Func1<Context, List<String>>() {//遍历文件
            @Override
            public List<String> call(Context context) {
                List<String> pathList = new ArrayList<>();
                Uri[] external_uri = new Uri[]{MediaStore.Files.getContentUri("external")};
                String[] projection = {//文件路径
                        MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.DATE_MODIFIED
                };
                String selection = "";
                List<String> selectionArgs = new ArrayList<>();
                // Builds one TITLE LIKE ? clause per excelType entry, all bound to the same
                // pattern. With the single entry the selection is title LIKE ? with the argument
                // %keyWord%, so keyWord abc matches the title xabcy. MIME type is not part of this
                // filter.
                for (int i = 0; i < excelType.length; i++) {
                    if (i != 0) {
                        selection = selection + " OR ";
                    }
                    selection = selection + MediaStore.Files.FileColumns.TITLE + " LIKE ?";
                    // Binding the pattern as an argument keeps quotes in keyWord from changing the
                    // SQL text. A % or _ inside keyWord still acts as a LIKE wildcard.
                    selectionArgs.add("%" + keyWord + "%");
                }

                ContentResolver contentResolver = context.getContentResolver();
                for (int i = 0; i < external_uri.length; i++) {
                    Cursor cursor = contentResolver.query(external_uri[i], projection, selection,
                            selectionArgs.toArray(new String[0]), null);
                    if (cursor == null) {//数据库出错
                        // When the provider returns no cursor, the map emits null, and searchBack
                        // receives null as the list.
                        return null;
                    }
                    Long startTime=System.currentTimeMillis();
                    if (cursor.moveToLast()) {
                        while(true){
                            String path = cursor.getString(0);
                            pathList.add(path);
                            if(cursor.moveToPrevious()==false){
                                break;
                            }

                        }
                    }
                    cursor.close();

                    idle=true;
                    Long endTime=System.currentTimeMillis();
                    Log.e("endTime",(endTime-startTime)+"");
                }
                return pathList;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<String>>() {//数据获取完成，通知主线程更新ui
                    @Override
                    public void call(List<String> pathList) {
                        iSearchCallBack.searchBack(pathList);
                    }
                }, new Action1<Throwable>() {// a failed query is reported as no files found
                    @Override
                    public void call(Throwable throwable) {
                        iSearchCallBack.searchBack(new ArrayList<String>());
                    }
                });
    }

        public interface ISearchCallBack {
        void searchBack(List<String> pathlist);
    }

}
