// Stand-in for the tag SDK (a device): connection callbacks, called on the SDK's worker thread.
package com.sl.fnble;

public interface BleCoreCallBack {
    void Connect();

    void DisConnect(int err);

    void TrainsSucc();

    void TrainsFail(int err);
}
