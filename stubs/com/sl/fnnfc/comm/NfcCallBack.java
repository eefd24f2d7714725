// Stand-in for the tag SDK (a device): NFC callbacks, called on the SDK's worker thread.
package com.sl.fnnfc.comm;

public interface NfcCallBack {
    void Init_SUCC();

    void Init_FAIL();

    void Train_SUCC();

    void Train_FAIL();
}
