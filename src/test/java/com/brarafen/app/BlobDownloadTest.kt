/*
 * Exercises the save path end to end under Robolectric: the test drives WebView callbacks by hand,
 * calls the bridge as the page script would, and reads the result back from FakeMediaStore. show()
 * replays a page load so pageAllowed and script injection follow the given URL. Each failure case
 * checks that no Downloads row stays behind.
 */
package com.brarafen.app

import android.provider.MediaStore
import android.webkit.WebView
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class BlobDownloadTest {

    /**
     * Registered before the activity is built, so every save the bridge makes lands in this fake.
     */
    private val store = Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val webView = activity.findViewById<FrameLayout>(R.id.stage).getChildAt(0) as WebView
    /**
     * Fetched by the name the page uses, Brarafen, so calls go through the same object the page
     * sees.
     */
    private val bridge = shadowOf(webView).getJavascriptInterface("Brarafen") as BlobDownloadBridge

    private fun show(url: String) {
        shadowOf(webView).webViewClient.onPageStarted(webView, url, null)
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
    }

    private fun b64(text: String) = Base64.getEncoder().encodeToString(text.toByteArray())
    private fun lastToast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun chunkedSaveLandsInDownloadsBrarafen() {
        show(AppConfig.BASE_URL)
        assertEquals(DownloadScript.SOURCE, shadowOf(webView).lastEvaluatedJavascript)

        // The size comes as a decimal string; 3 + 6 bytes in two base64 chunks match the declared
        // 9.
        val id = bridge.beginSave("report.pdf", "application/pdf", "9")
        assertTrue(bridge.writeChunk(id, b64("abc")))
        assertTrue(bridge.writeChunk(id, b64("defghi")))
        bridge.finishSave(id)

        val row = store.rows.values.single()
        assertEquals("report.pdf", row.values.getAsString(MediaStore.Downloads.DISPLAY_NAME))
        assertEquals("application/pdf", row.values.getAsString(MediaStore.Downloads.MIME_TYPE))
        assertEquals("Download/brarafen", row.values.getAsString(MediaStore.Downloads.RELATIVE_PATH))
        // Ends at 0 after finishSave.
        assertEquals(0, row.values.getAsInteger(MediaStore.Downloads.IS_PENDING))
        assertEquals("abcdefghi", row.file.readText())
        assertEquals(activity.getString(R.string.saved), lastToast())
    }

    @Test
    fun failedSavesLeaveNothingBehind() {
        show("https://elsewhere.example/")
        assertFalse(activity.isPageAllowed())
        // An empty id is the refusal: the shown page is not one AppConfig allows.
        assertEquals("", bridge.beginSave("x.txt", "text/plain", "1"))

        show(AppConfig.BASE_URL)
        // One byte over MAX_DOWNLOAD_BYTES is refused before any row is made.
        assertEquals("", bridge.beginSave("big.bin", "", (AppConfig.MAX_DOWNLOAD_BYTES + 1).toString()))
        assertEquals(activity.getString(R.string.save_too_big), lastToast())
        assertTrue(store.rows.isEmpty())

        val short = bridge.beginSave("short.txt", "text/plain", "6")
        assertTrue(bridge.writeChunk(short, b64("abc")))
        // Declared 6 but only 3 written, so finishing reports a failure.
        bridge.finishSave(short)
        assertEquals(activity.getString(R.string.save_failed), lastToast())

        val over = bridge.beginSave("over.txt", "text/plain", "2")
        // Declared 2 against 3 decoded bytes: the chunk is refused, and the save stays refused
        // afterwards.
        assertFalse(bridge.writeChunk(over, b64("abc")))
        assertFalse(bridge.writeChunk(over, b64("a")))
        val bad = bridge.beginSave("bad.txt", "text/plain", "2")
        // Text that is not valid base64 is refused too.
        assertFalse(bridge.writeChunk(bad, "not base64!"))
        assertTrue(store.rows.isEmpty())

        store.full = true
        val unflushed = bridge.beginSave("full.txt", "text/plain", "3")
        // Writes to a full store still return true; the failure shows only at finishSave.
        assertTrue(bridge.writeChunk(unflushed, b64("abc")))
        bridge.finishSave(unflushed)
        assertEquals(activity.getString(R.string.save_failed), lastToast())
        assertTrue(store.rows.isEmpty())
        store.full = false

        val inFlight = bridge.beginSave("left.txt", "text/plain", "2")
        assertTrue(bridge.writeChunk(inFlight, b64("a")))
        // Destroying the activity mid-save must remove the half-written row.
        controller.destroy()
        assertTrue(store.rows.isEmpty())
    }

    @Test
    fun blobDownloadGoesToThePageScript() {
        // A blob download with a Content-Disposition name reaches the page script as a
        // __brarafenSaveBlob call.
        shadowOf(webView).downloadListener.onDownloadStart(
            "blob:https://portal.example/5f0c", "ua", "attachment; filename=\"notes.txt\"", "text/plain", 3,
        )
        assertEquals(
            "window.__brarafenSaveBlob(\"blob:https://portal.example/5f0c\", \"notes.txt\")",
            shadowOf(webView).lastEvaluatedJavascript,
        )
    }
}
