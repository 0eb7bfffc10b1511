/*
 * Stand-in for libpd's org.puredata.core.PdBase (the Pure Data audio engine), which no registry
 * here serves and which is not rebuilt. It plays no sound: each message that the app sends is
 * written to android.util.Log under the tag "PdBase", so a run can see what was sent.
 */
package org.puredata.core;

import android.util.Log;

public final class PdBase {

    private PdBase() {
    }

    /** Sends a float to the named receiver; returns 0 as libpd does on success. */
    public static int sendFloat(String receiver, float value) {
        Log.i("PdBase", receiver + " " + value);
        // Always 0; libpd fails on an unknown receiver.
        return 0;
    }

    /** Sends a bang to the named receiver; returns 0 as libpd does on success. */
    public static int sendBang(String receiver) {
        Log.i("PdBase", receiver + " bang");
        return 0;
    }
}
