// Stand-in for the tag SDK (a device): the host's registry of simulated tags, which the stand-in
// BleScan, BleCore and NfcThread talk to; it also runs the SDK's work on one worker thread.
package com.sl.fnble;

import android.nfc.Tag;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public class SimTags {
    private static final List<SimTag> tags = new ArrayList<SimTag>();
    static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "tag-sdk");
            t.setDaemon(true);
            return t;
        }
    });

    public static synchronized SimTag add(SimTag tag) {
        remove(tag.mac);
        tags.add(tag);
        return tag;
    }

    public static synchronized void remove(String mac) {
        SimTag t = find(mac);
        if (t != null) tags.remove(t);
    }

    public static synchronized void clear() {
        tags.clear();
    }

    public static synchronized SimTag find(String mac) {
        for (SimTag t : tags) {
            if (t.mac.equalsIgnoreCase(mac)) return t;
        }
        return null;
    }

    /** The tag whose 6 MAC bytes are this NFC id. */
    public static synchronized SimTag findById(byte[] id) {
        for (SimTag t : tags) {
            if (java.util.Arrays.equals(t.id(), id)) return t;
        }
        return null;
    }

    public static synchronized List<SimTag> all() {
        return new ArrayList<SimTag>(tags);
    }

    /** An android.nfc.Tag (IsoDep + NfcA) whose id is the MAC's 6 bytes. */
    public static Tag nfcTag(String mac) {
        return Tag.createMockTag(SimTag.macBytes(mac), new int[]{3, 1}, new Bundle[]{new Bundle(), new Bundle()}, 0L);
    }

    /** Runs work on the SDK's worker thread, where every callback comes from. */
    public static void run(Runnable r) {
        worker.execute(r);
    }

    /** Waits until the work queued so far on the worker thread is done. */
    public static void sync() {
        try {
            worker.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
