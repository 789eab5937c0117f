/*
 * Throttles clicks on a view so that activity.j() runs at most once per 2000 ms window, timed by
 * activity.d.
 */
package elnedor;

import android.view.View;

import com.dtf.face.ocr.ui.OcrGuideBaseActivity;

public class DebouncedClickListener implements View.OnClickListener {
    public final OcrGuideBaseActivity activity;

    public DebouncedClickListener(OcrGuideBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (System.currentTimeMillis() - activity.d > 2000) { // ignore clicks within 2 seconds of the last accepted one
            // The timestamp is stored on the activity, so all listeners built for the same
            // activity share one window.
            activity.d = System.currentTimeMillis();
            activity.j();
        }
    }
}
