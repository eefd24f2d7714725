/*
 * Copies a folder or file out of the app's assets to a filesystem path on a background thread,
 * then reports the outcome to a registered callback on the main thread. copyAssetsToSD starts a
 * worker that runs the recursive copyAssetsToDst. That method leaves its outcome in the shared
 * isSuccess and errorStr fields, and the worker turns them into a SUCCESS or FAILED message for
 * the main-looper handler, which calls the callback. The class is a lazily created singleton that
 * keeps the Context from the first getInstance call.
 */
package com.galnevia.intelligent.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetsUtil {
    private Context context;
    private static AssetsUtil instance;

    public static AssetsUtil getInstance(Context context) {
        // Not synchronized, and once the instance exists, later calls ignore their context
        // argument.
        if (instance == null) instance = new AssetsUtil(context);
        return instance;
    }

    private AssetsUtil(Context context) {
        this.context = context;
    }

    /**
     * Built on the main looper so onSuccess and onFailed run on the UI thread. The callback is
     * read when the message is delivered, so one set after copyAssetsToSD returns can still be
     * notified.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != callback) {
                if (msg.what == SUCCESS) callback.onSuccess();
                // For FAILED, obj carries errorStr from the exception message, which may be null.
                if (msg.what == FAILED) callback.onFailed(String.valueOf(msg.obj));
            }
        }
    };

    /**
     * Each recursive call writes this field as it finishes. The caller must read it right after
     * the call it cares about, because the next call overwrites it.
     */
    private volatile boolean isSuccess;
    private final static int SUCCESS = 1;
    private final static int FAILED = 0;
    private String errorStr;

    /**
     * Returns this so a callback can be attached in the same expression, as in
     * getInstance(ctx).copyAssetsToSD(src, dst).setFileOperateCallback(cb).
     */
    public AssetsUtil copyAssetsToSD(final String srcPath, final String sdPath) {
        new Thread(new Runnable() {
            public void run() {
                AssetsUtil.this.copyAssetsToDst(AssetsUtil.this.context, srcPath, sdPath);
                if (isSuccess) {
                    handler.obtainMessage(SUCCESS).sendToTarget();
                } else {
                    // errorStr is the message of the last exception caught anywhere in the tree. A
                    // directory that failed only because of a child reports that child's message.
                    handler.obtainMessage(FAILED, errorStr).sendToTarget();
                }
            }
        }).start();
        return this;
    }

    public interface FileOperateCallback {
        void onSuccess();

        void onFailed(String error);
    }

    private FileOperateCallback callback;

    public void setFileOperateCallback(FileOperateCallback callback) {
        this.callback = callback;
    }

    /**
     * 从assets目录中复制整个文件夹内容
     *
     * @param srcPath String 原始路径
     * @param dstPath      String  目标路径
     */
    public void copyAssetsToDst(Context context, String srcPath, String dstPath) {
        // A directory copies only when each of its children did.
        boolean allCopied = true;
        try {
            // An asset file has no children, so any path with an empty listing takes the file
            // branch below.
            String fileNames[] = context.getAssets().list(srcPath);//获取assets目录下的所有文件及目录名
            if (fileNames.length > 0) {//如果是目录
                File file = new File(dstPath);
                if (!file.exists()) {
                    file.mkdirs();//如果文件夹不存在，则创建
                }
                for (String fileName : fileNames) {
                    // The assets root is listed with an empty srcPath, so its children take the
                    // bare name and get no leading separator. Names are joined to dstPath as
                    // children of that folder.
                    if (!srcPath.equals("")) {//assets文件夹下的目录
                        copyAssetsToDst(context, srcPath + File.separator + fileName, new File(dstPath, fileName).getPath());
                    } else {//assets文件夹
                        copyAssetsToDst(context, fileName, new File(dstPath, fileName).getPath());
                    }
                    // Reads the child's isSuccess before the next child overwrites it. Example:
                    // children a ok, b failed, c ok gives true, then false, then false.
                    allCopied &= isSuccess;
                }
            } else {//如果是文件
                File file = new File(dstPath);
                // An existing destination is kept as it is and counts as a success, so repeated
                // runs only fill in missing files.
                if (file.exists()) {
                    Log.w("AssertsUtil", "文件存在 " + dstPath);
                    isSuccess = true;
                    return;
                }
                // Both streams close on every exit. Data moves in 1024-byte chunks until read
                // returns -1.
                try (InputStream is = context.getAssets().open(srcPath);
                     FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int byteCount;
                    while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                        fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                    }
                    fos.flush();//刷新缓冲区
                }
            }
            // For a file, allCopied is still true. For a directory, it is the AND of all children,
            // and it overwrites the last child's value.
            isSuccess = allCopied;
        } catch (Exception e) {
            e.printStackTrace();
            errorStr = e.getMessage();
            // Only failures at this level land here, such as list, mkdirs side effects, open or
            // write. Children catch their own exceptions, so the sibling loop keeps going after a
            // child fails.
            isSuccess = false;
        }
    }

}
