// Stand-in for the device's WebView engine, which Robolectric lacks, for the tests only: install()
// makes it the provider that WebChromeClient.FileChooserParams.parseResult asks to read a picker's
// result (the picked Uri, or each Uri of a multiple pick; none when cancelled). It serves no other
// call: Robolectric's own WebView stands in for the rest.
package com.brarafen.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebViewFactory
import android.webkit.WebViewFactoryProvider
import java.lang.reflect.Proxy

object FakeWebViewEngine {

    fun parseFileChooserResult(resultCode: Int, data: Intent?): Array<Uri>? {
        if (resultCode != Activity.RESULT_OK || data == null) return null
        val clip = data.clipData
        if (clip != null) return Array(clip.itemCount) { clip.getItemAt(it).uri }
        return data.data?.let { arrayOf(it) }
    }

    fun install() {
        val loader = WebViewFactoryProvider::class.java.classLoader
        val statics = Proxy.newProxyInstance(loader, arrayOf(WebViewFactoryProvider.Statics::class.java)) { _, method, args ->
            if (method.name != "parseFileChooserResult") throw UnsupportedOperationException(method.name)
            parseFileChooserResult(args[0] as Int, args[1] as Intent?)
        }
        // Other calls throw UnsupportedOperationException here, where a real WebView provider
        // would answer them.
        val provider = Proxy.newProxyInstance(loader, arrayOf(WebViewFactoryProvider::class.java)) { _, method, _ ->
            if (method.name != "getStatics") throw UnsupportedOperationException(method.name)
            statics
        }
        WebViewFactory::class.java.getDeclaredField("sProviderInstance").apply { isAccessible = true }.set(null, provider)
    }
}
