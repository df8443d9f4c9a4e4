/*
 * Drives MainActivity under Robolectric by calling its WebView's client and chrome client directly
 * and reading the panels the layout shows. The getters above the tests look the WebView up again
 * on each use, so after a lost renderer they reach the replacement. NoWebView makes WebView
 * construction fail for one test, and FakeWebViewEngine supplies the file-picker result parsing
 * Robolectric lacks. Dialogs and pickers are never shown; ShadowActivity records started intents,
 * and checkActivities(true) turns an unresolvable intent into ActivityNotFoundException.
 */
package com.brarafen.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Insets
import android.net.Uri
import android.util.AndroidRuntimeException
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.WindowInsets
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * JUnit makes a new instance per test, so each test gets a freshly created, started and
     * resumed activity.
     */
    private val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val stage: FrameLayout get() = activity.findViewById(R.id.stage)
    private val webView: WebView get() = stage.getChildAt(0) as WebView
    private val client get() = shadowOf(webView).webViewClient
    private val chrome get() = shadowOf(webView).webChromeClient

    private fun visible(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * A minimal GET request for the client callbacks; mainFrame picks between page and
     * subresource.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun startShowsLoadingAndLoadsThePortal() {
        val background = TypedValue()
        activity.theme.resolveAttribute(android.R.attr.windowBackground, background, true)
        // The theme set in onCreate gives the window the page_bg color as its background.
        assertEquals(activity.getColor(R.color.page_bg), background.data)
        assertTrue(visible(R.id.loading))
        assertFalse(visible(R.id.error))
        assertEquals(activity.getString(R.string.app_name), text(R.id.loadingTitle))
        assertEquals(activity.getString(R.string.slogan), text(R.id.loadingSlogan))
        assertEquals(activity.getString(R.string.loading_message), text(R.id.loadingMessage))
        assertTrue(webView.settings.javaScriptEnabled)
        assertEquals(AppConfig.BASE_URL, shadowOf(webView).lastLoadedUrl)

        // A 24 px status bar and a 48 px navigation bar, sent by hand, should size the two scrims.
        activity.findViewById<View>(R.id.root).dispatchApplyWindowInsets(
            WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 24, 0, 0))
                .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 48))
                .build(),
        )
        assertEquals(24, activity.findViewById<View>(R.id.statusScrim).layoutParams.height)
        assertEquals(48, activity.findViewById<View>(R.id.navScrim).layoutParams.height)
    }

    @Test
    fun progressDrivesTheBarAndFinishedPageHidesLoading() {
        val bar = activity.findViewById<ProgressBar>(R.id.progress)
        // Progress 40 shows the bar at 40.
        chrome.onProgressChanged(webView, 40)
        assertTrue(visible(R.id.progress))
        assertEquals(40, bar.progress)
        // The finished page hides loading; progress 100 then hides the bar.
        client.onPageFinished(webView, AppConfig.BASE_URL)
        chrome.onProgressChanged(webView, 100)
        assertFalse(visible(R.id.progress))
        assertFalse(visible(R.id.loading))
    }

    @Test
    fun linkRules() {
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://portal.example/news")))
        // An inside link loads in the WebView and starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)

        // Another host and a mailto link each leave through an ACTION_VIEW intent carrying the
        // same URL.
        for (url in listOf("https://elsewhere.example/a", "mailto:help@portal.example")) {
            assertTrue(client.shouldOverrideUrlLoading(webView, request(url)))
            val opened = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals(url, opened.dataString)
        }

        // javascript: is cancelled without opening anything.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("javascript:alert(1)")))
        assertNull(shadowOf(activity).nextStartedActivity)

        // With activity checks on, the unresolvable intent throws ActivityNotFoundException, which
        // openExternal turns into a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://elsewhere.example/b")))
        assertEquals(activity.getString(R.string.cannot_open_link), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun mainFrameErrorShowsErrorAndRetryLoadsTheFailedPage() {
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // A subresource error leaves the page shown.
        client.onReceivedError(webView, request("https://portal.example/ad.png", mainFrame = false), error)
        assertFalse(visible(R.id.error))

        // A main-frame error shows the panel and hides loading.
        client.onReceivedError(webView, request("https://portal.example/page"), error)
        assertTrue(visible(R.id.error))
        assertFalse(visible(R.id.loading))
        assertEquals(activity.getString(R.string.error_title), text(R.id.errorTitle))
        assertEquals(activity.getString(R.string.error_message), text(R.id.errorMessage))

        activity.findViewById<View>(R.id.retry).performClick()
        assertFalse(visible(R.id.error))
        assertTrue(visible(R.id.loading))
        // Retry reloads the page that failed, not BASE_URL.
        assertEquals("https://portal.example/page", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun goneRendererDropsTheWebViewAndRetryMakesANewOne() {
        val lost = webView
        val detail = object : RenderProcessGoneDetail() {
            override fun didCrash() = true
            override fun rendererPriorityAtExit() = 0
        }
        // True means the activity handled the loss itself.
        assertTrue(client.onRenderProcessGone(lost, detail))
        assertTrue(shadowOf(lost).wasDestroyCalled())
        // The dead view is gone from stage.
        assertFalse((0 until stage.childCount).any { stage.getChildAt(it) is WebView })
        assertTrue(visible(R.id.error))
        assertEquals(activity.getString(R.string.error_render), text(R.id.errorMessage))

        activity.findViewById<View>(R.id.retry).performClick()
        // Retry built a new WebView, since the old one was destroyed.
        assertTrue(webView !== lost)
        assertEquals(AppConfig.BASE_URL, shadowOf(webView).lastLoadedUrl)
        assertTrue(visible(R.id.loading))
    }

    /** A device with no working WebView. */
    @Implements(WebView::class)
    class NoWebView : ShadowWebView() {
        /**
         * Throws from every WebView constructor; AndroidRuntimeException is a RuntimeException, so
         * createWebView's catch takes it and shows the error panel.
         */
        @Implementation
        @Suppress("FunctionName", "UNUSED_PARAMETER")
        protected fun __constructor__(
            context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int,
            javaScriptInterfaces: Map<String, Any>?, privateBrowsing: Boolean,
        ): Unit = throw AndroidRuntimeException("no WebView")
    }

    @Test
    @Config(shadows = [NoWebView::class])
    fun missingWebViewShowsItsError() {
        // The error panel shows straight from onCreate, with no Retry tapped.
        assertTrue(visible(R.id.error))
        assertEquals(activity.getString(R.string.error_webview), text(R.id.errorMessage))
    }

    @Test
    fun pageRequestsAreDeniedAndConsoleSwallowed() {
        var denied = false
        // Camera and microphone requests must be denied; grant throws so a grant fails the test.
        chrome.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin(): Uri = Uri.parse(AppConfig.BASE_URL)
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE)
            override fun grant(resources: Array<String>?) = throw AssertionError("granted")
            override fun deny() { denied = true }
        })
        assertTrue(denied)

        var allowed: Boolean? = null
        chrome.onGeolocationPermissionsShowPrompt(AppConfig.BASE_URL, GeolocationPermissions.Callback { _, allow, _ -> allowed = allow })
        // Geolocation is answered with allow false.
        assertEquals(false, allowed)
        // Even a null console message is reported handled.
        assertTrue(chrome.onConsoleMessage(null))
    }

    /**
     * Fixed picker parameters for a single image; createIntent is what chooseFile wraps in a
     * chooser.
     */
    private class Params : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
    }

    @Test
    fun fileUploadReturnsThePickedUriOrNullOnCancel() {
        // parseResult asks the WebView provider, which Robolectric does not supply, so the fake is
        // installed first.
        FakeWebViewEngine.install()
        val picked = Uri.parse("content://files/1")
        val results = mutableListOf<Array<Uri>?>()
        // Two rounds: an OK result carrying one Uri, then a cancel with no data.
        for ((code, data) in listOf(Activity.RESULT_OK to Intent().setData(picked), Activity.RESULT_CANCELED to null)) {
            // True means the activity took over the request.
            assertTrue(chrome.onShowFileChooser(webView, { results.add(it) }, Params()))
            val chooser = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
            assertEquals(activity.getString(R.string.choose_file), chooser.intent.getCharSequenceExtra(Intent.EXTRA_TITLE))
            assertEquals("image/*", chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.type)
            // Sends the result back through onActivityResult with the request code the chooser was
            // started for.
            shadowOf(activity).receiveResult(chooser.intent, code, data)
        }
        assertEquals(listOf(picked), results[0]!!.toList())
        assertNull(results[1])
        // Each pick is answered exactly once.
        assertEquals(2, results.size)
    }

    @Test
    fun fileUploadWithoutPickerGivesNullAndToast() {
        // No activity can handle the picker intent, so startActivityForResult throws and
        // chooseFile answers null at once.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val results = mutableListOf<Array<Uri>?>()
        chrome.onShowFileChooser(webView, { results.add(it) }, Params())
        assertEquals(listOf<Array<Uri>?>(null), results)
        assertEquals(activity.getString(R.string.cannot_open_picker), ShadowToast.getTextOfLatestToast())
    }
}
