// Stand-in for the tag SDK (a device): scan callbacks, called on the SDK's worker thread.
package com.sl.fnble;

public interface BleScanCallBack {
    void ScanResult(BleScanObj obj);

    void OnErr(int err);
}
