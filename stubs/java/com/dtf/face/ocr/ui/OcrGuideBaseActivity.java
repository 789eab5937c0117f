// Stand-in for the face/OCR SDK (com.dtf.face), which no registry serves: only what elnedor uses.
// j() and a(code) log what they got; handler e logs each message.
package com.dtf.face.ocr.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class OcrGuideBaseActivity extends Activity {
    private static final String TAG = "OcrGuideBaseActivity";
    /** Time of the last accepted click, in ms. */
    public long d;
    public Handler e = new Handler(Looper.getMainLooper(), msg -> {
        Log.i(TAG, "message " + msg.what);
        return true;
    });

    /** The guide's next step, started by an accepted click. */
    public void j() {
        Log.i(TAG, "j()");
    }

    /** Ends the guide with a result code. */
    public void a(String code) {
        Log.i(TAG, "a(" + code + ")");
    }
}
