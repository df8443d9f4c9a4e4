/*
 * Builds one WebView, at start and again after its renderer is lost, and wires it to PageClient
 * for navigation and page state, to BrarafenChromeClient for progress and file picks, and to the
 * bridge and download listener for blob saves. PageClient sends every link through
 * AppConfig.navigationDecision, keeps pageAllowed in step with the shown URL and injects
 * DownloadScript.SOURCE only into allowed pages. A main-frame error or a lost renderer brings up
 * the error panel, and Retry reloads the failed page or builds a fresh view. A file pick parks its
 * callback in fileCallback until a result or failure answers it.
 */
package com.brarafen.app

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.webkit.RenderProcessGoneDetail
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.brarafen.app.databinding.ActivityMainBinding

/**
 * The app's start: shows AppConfig.BASE_URL in a WebView, behind a loading panel until the page
 * has loaded, and an error panel with Retry when it cannot be shown.
 */
class MainActivity : Activity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * Null when creation threw or the renderer was lost; retry() then builds a new view instead of
     * reloading.
     */
    private var webView: WebView? = null
    /**
     * One bridge object for the activity's whole life, handed to every WebView it builds and
     * reached by abortAll in onDestroy.
     */
    private val bridge = BlobDownloadBridge(this)

    // Read by BlobDownloadBridge on the JavaScript thread.
    @Volatile
    private var pageAllowed = false
    /**
     * Set only by a main-frame error and never cleared, so Retry reloads the last page that
     * failed; with no such error it falls back to BASE_URL.
     */
    private var failedUrl: String? = null
    private var fileCallback: ValueCallback<Array<Uri>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before super.onCreate and inflation so the window background and the inflated
        // views take this theme.
        setTheme(R.style.Theme_Brarafen)
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        drawUnderSystemBars()
        binding.retry.setOnClickListener { retry() }
        createWebView()
    }

    override fun onDestroy() {
        bridge.abortAll()
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    /** Whether the page shown now is one that AppConfig allows. */
    fun isPageAllowed(): Boolean = pageAllowed

    /** Shows a short toast; may be called from any thread. */
    fun toast(message: Int) {
        runOnUiThread { Toast.makeText(this, message, Toast.LENGTH_SHORT).show() }
    }

    fun requestStoragePermission() {
        requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), STORAGE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every FILE_REQUEST result, a cancel included, reaches deliverFiles, so the page's
        // pending callback is answered.
        if (requestCode == FILE_REQUEST) {
            deliverFiles(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /** The layout goes under the system bars; statusScrim and navScrim take their heights. */
    @Suppress("DEPRECATION") // the flags and insets for Android 10 and below
    private fun drawUnderSystemBars() {
        // Android 11 and up use setDecorFitsSystemWindows; older versions get the same
        // edge-to-edge layout from the legacy flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        }
        // Each dispatch sizes the scrims to the bar heights: 24 px and 48 px bars give heights 24
        // and 48. The insets are returned unchanged.
        binding.root.setOnApplyWindowInsetsListener { _, insets ->
            val (top, bottom) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                insets.getInsets(WindowInsets.Type.systemBars()).let { it.top to it.bottom }
            } else {
                insets.systemWindowInsetTop to insets.systemWindowInsetBottom
            }
            binding.statusScrim.layoutParams.height = top
            binding.navScrim.layoutParams.height = bottom
            binding.root.requestLayout()
            insets
        }
    }

    private fun createWebView() {
        val view = try {
            WebView(this)
        } catch (e: RuntimeException) { // no WebView installed, or it cannot be loaded
            showError(R.string.error_webview)
            // webView stays null, so a tap on Retry runs createWebView again.
            return
        }
        view.settings.javaScriptEnabled = true
        view.webViewClient = PageClient()
        view.webChromeClient = BrarafenChromeClient(::showProgress, ::chooseFile)
        // Added for every page the view will show, allowed or not; the bridge reads pageAllowed to
        // tell them apart.
        view.addJavascriptInterface(bridge, "Brarafen")
        // User agent and content length are ignored; saveBlob drops every URL that is not blob:.
        view.setDownloadListener { url, _, contentDisposition, mimeType, _ ->
            saveBlob(url, contentDisposition, mimeType)
        }
        binding.stage.addView(
            view, 0,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
        )
        webView = view
        view.loadUrl(AppConfig.BASE_URL)
    }

    private fun retry() {
        binding.error.visibility = View.GONE
        binding.loading.visibility = View.VISIBLE
        val view = webView
        if (view == null) createWebView() else view.loadUrl(failedUrl ?: AppConfig.BASE_URL)
    }

    private fun showError(message: Int) {
        binding.errorMessage.setText(message)
        binding.error.visibility = View.VISIBLE
        binding.loading.visibility = View.GONE
        binding.progress.visibility = View.GONE
    }

    private fun showProgress(progress: Int) {
        binding.progress.progress = progress
        binding.progress.visibility = if (progress < 100) View.VISIBLE else View.GONE
    }

    private fun chooseFile(callback: ValueCallback<Array<Uri>>?, params: WebChromeClient.FileChooserParams?) {
        // Stored first so every path below, including a missing intent or picker, ends in
        // deliverFiles.
        fileCallback = callback
        val intent = params?.createIntent() ?: return deliverFiles(null)
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_file)), FILE_REQUEST)
        } catch (e: ActivityNotFoundException) {
            deliverFiles(null)
            toast(R.string.cannot_open_picker)
        }
    }

    /** Hands the picked files (null when none) to the page, once. */
    private fun deliverFiles(uris: Array<Uri>?) {
        fileCallback?.onReceiveValue(uris)
        fileCallback = null
    }

    /** A blob: download goes to the page script, which streams it to the bridge. */
    private fun saveBlob(url: String, contentDisposition: String?, mimeType: String?) {
        if (!url.startsWith("blob:")) return
        // Example: a Content-Disposition of attachment; filename="notes.txt" yields notes.txt.
        val name = URLUtil.guessFileName(url, contentDisposition, mimeType)
        // jsString makes each value a quoted JavaScript string literal; the evaluation result is
        // discarded.
        webView?.evaluateJavascript(
            "window.__brarafenSaveBlob(${AppConfig.jsString(url)}, ${AppConfig.jsString(name)})", null,
        )
    }

    private fun openExternal(uri: Uri) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            toast(R.string.cannot_open_link)
        }
    }

    private fun isAllowedUrl(url: String?): Boolean {
        // A null URL is never allowed; otherwise AppConfig.isAllowed judges the parsed scheme and
        // host.
        val uri = Uri.parse(url ?: return false)
        return AppConfig.isAllowed(uri.scheme, uri.host)
    }

    private inner class PageClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val uri = request.url
            // Returning false lets the WebView load the URL; true cancels it, after handing it to
            // another app for EXTERNAL.
            return when (AppConfig.navigationDecision(uri.scheme, uri.host)) {
                AppConfig.Nav.INSIDE -> false
                AppConfig.Nav.EXTERNAL -> {
                    openExternal(uri)
                    true
                }
                AppConfig.Nav.BLOCK -> true
            }
        }

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            // Set at the start of each load, so the bridge sees the new page's status before it
            // finishes.
            pageAllowed = isAllowedUrl(url)
        }

        override fun onPageFinished(view: WebView, url: String?) {
            // Rechecked with the finished URL, and only an allowed page gets
            // DownloadScript.SOURCE.
            pageAllowed = isAllowedUrl(url)
            if (pageAllowed) view.evaluateJavascript(DownloadScript.SOURCE, null)
            binding.loading.visibility = View.GONE
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // Failures of images, scripts and other subresources leave the page as it is.
            if (!request.isForMainFrame) return
            failedUrl = request.url.toString()
            showError(R.string.error_message)
        }

        override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
            // True tells WebView the app handled the loss, so the app is not killed; clearing
            // webView makes Retry build a new view.
            binding.stage.removeView(view)
            view.destroy()
            webView = null
            showError(R.string.error_render)
            return true
        }
    }

    private companion object {
        const val FILE_REQUEST = 1
        const val STORAGE_REQUEST = 2
    }
}
