// Stand-in for the tag SDK (a device): a BLE link to the simulated tag a BleObj's MAC names.
package com.sl.fnble;

import android.content.Context;

public class BleCore {
    private BleCoreCallBack callBack;
    private volatile BleObj obj;
    private SimTag tag;   // the connected tag, only touched on the worker thread

    public BleCore(Context context) {
    }

    public void setOnBleCoreCallBack(BleCoreCallBack callBack) {
        this.callBack = callBack;
    }

    public void setBleObj(BleObj obj) {
        this.obj = obj;
    }

    /** Connect, or DisConnect when no tag with that MAC is in range. */
    public void connect() {
        final BleObj o = obj;
        SimTags.run(new Runnable() {
            @Override
            public void run() {
                tag = SimTags.find(o.getMac());
                if (tag != null) {
                    callBack.Connect();
                } else {
                    o.run(null);
                    callBack.DisConnect(10);
                }
            }
        });
    }

    /** Runs the BleObj's queued commands in order: TrainsSucc, or TrainsFail with the command code. */
    public void sendCmd() {
        final BleObj o = obj;
        SimTags.run(new Runnable() {
            @Override
            public void run() {
                int err = o.run(tag == null || SimTags.find(tag.mac) != tag ? null : tag);
                if (err == 0) callBack.TrainsSucc();
                else callBack.TrainsFail(err);
            }
        });
    }

    /** DisConnect follows when a link was open. */
    public void disConnect() {
        SimTags.run(new Runnable() {
            @Override
            public void run() {
                if (tag == null) return;
                tag = null;
                callBack.DisConnect(0);
            }
        });
    }
}
