/*
 * Drives DebouncedClickListener and OcrUploadListener against an anonymous OcrGuideBaseActivity
 * whose j and a overrides record each call in calls. The results are then checked through that
 * list and through the activity's handler e.
 */
package elnedor

import android.view.View
import com.dtf.face.ToygerConst
import com.dtf.face.ocr.ui.OcrGuideBaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The debounced click and OCR upload listeners that the face/OCR SDK's guide screen hosts. */
@RunWith(RobolectricTestRunner::class)
class OcrListenersTest {
    private val calls = ArrayList<String>()
    private val activity = object : OcrGuideBaseActivity() {
        override fun j() { calls.add("j") }
        override fun a(code: String) { calls.add("a:$code") }
    }

    @Test
    fun clicksWithinTwoSecondsOfTheLastAcceptedOneAreIgnored() {
        val listener = DebouncedClickListener(activity)
        val view = View(RuntimeEnvironment.getApplication())
        listener.onClick(view)
        Thread.sleep(1000)
        listener.onClick(view)
        // The third click comes 1100 ms after the dropped one but 2100 ms after the first accepted
        // one, so two j calls show that the two-second window counts only from accepted clicks.
        Thread.sleep(1100)
        listener.onClick(view)
        assertEquals(listOf("j", "j"), calls)
    }

    @Test
    fun uploadResultsReachTheGuide() {
        val listener = OcrUploadListener(activity)
        assertFalse(listener.onUploadSuccess(0, "front.jpg", "{}"))
        // Message 1001 is expected only when onFinish gets 2 of 2, not 1 of 2.
        listener.onFinish(1, 2)
        assertFalse(activity.e.hasMessages(1001))
        listener.onFinish(2, 2)
        assertTrue(activity.e.hasMessages(1001))

        // The invalidaccesskeyid code leads to a call of a with the token-invalid code and sends
        // no 1002, while RequestTimeout sends 1002 and adds no call.
        assertFalse(listener.onUploadError(0, "client", "denied", "invalidaccesskeyid"))
        assertEquals(listOf("a:" + ToygerConst.ZcodeConstants.ZCODE_OSS_TOKEN_INVALID), calls)
        assertFalse(activity.e.hasMessages(1002))
        assertFalse(listener.onUploadError(0, "client", "timeout", "RequestTimeout"))
        assertTrue(activity.e.hasMessages(1002))
        assertEquals(1, calls.size)
    }
}
