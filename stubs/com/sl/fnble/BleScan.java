// Stand-in for the tag SDK (a device): BLE scan over the simulated tags (SimTags) in range.
package com.sl.fnble;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BleScan {
    private static BleScan instance;
    private String name;
    private boolean reUpload;
    private BleScanCallBack callBack;
    private volatile boolean scanning;
    private ScheduledFuture<?> task;

    public static synchronized BleScan getInstance(Context context) {
        if (instance == null) instance = new BleScan();
        return instance;
    }

    public void setScanBleName(String name) {
        this.name = name;
    }

    /** true: a tag is reported on every pass; false: once per scan. */
    public void setReUpload(boolean reUpload) {
        this.reUpload = reUpload;
    }

    public void setOnScanCallBack(BleScanCallBack callBack) {
        this.callBack = callBack;
    }

    public boolean isScan() {
        return scanning;
    }

    /** Scans until stopScanDevice, a pass every 200 ms. */
    public synchronized void scanDevice() {
        stopScanDevice();
        scanning = true;
        final Set<String> seen = new HashSet<String>();
        task = SimTags.worker.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                for (SimTag t : SimTags.all()) {
                    if (!scanning || !t.name.equals(name)) continue;
                    if ((reUpload || seen.add(t.mac)) && callBack != null) callBack.ScanResult(new BleScanObj(t));
                }
            }
        }, 0, 200, TimeUnit.MILLISECONDS);
    }

    public synchronized void stopScanDevice() {
        scanning = false;
        if (task != null) task.cancel(false);
        task = null;
    }
}
