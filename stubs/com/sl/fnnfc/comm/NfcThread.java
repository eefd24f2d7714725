// Stand-in for the tag SDK (a device): NFC link to the simulated tag that the android.nfc.Tag's
// id (the MAC's 6 bytes) names.
package com.sl.fnnfc.comm;

import android.content.Context;
import android.nfc.Tag;

import com.sl.fnble.SimTag;
import com.sl.fnble.SimTags;

public class NfcThread {
    private static NfcThread instance;
    private NfcCallBack callBack;
    private volatile NfcObj nfcObj;
    private volatile Tag tag;
    private SimTag simTag;   // the tag in the field, only touched on the worker thread

    public static synchronized NfcThread getIntance(Context context) {
        if (instance == null) instance = new NfcThread();
        return instance;
    }

    public void setCallBack(NfcCallBack callBack) {
        this.callBack = callBack;
    }

    public void setNfcObj(NfcObj nfcObj) {
        this.nfcObj = nfcObj;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    /** Opens the tag: Init_SUCC, or Init_FAIL when no simulated tag has its id. */
    public void Init_CMD() {
        final NfcObj o = nfcObj;
        final Tag t = tag;
        SimTags.run(new Runnable() {
            @Override
            public void run() {
                simTag = t == null ? null : SimTags.findById(t.getId());
                if (simTag != null) {
                    callBack.Init_SUCC();
                } else {
                    o.fail("10-100");
                    callBack.Init_FAIL();
                }
            }
        });
    }

    /** Runs the NfcObj's queued commands in order: Train_SUCC or Train_FAIL. */
    public void Train_CMD() {
        final NfcObj o = nfcObj;
        SimTags.run(new Runnable() {
            @Override
            public void run() {
                boolean inField = simTag != null && SimTags.find(simTag.mac) == simTag;
                if (o.run(inField ? simTag : null)) callBack.Train_SUCC();
                else callBack.Train_FAIL();
            }
        });
    }
}
