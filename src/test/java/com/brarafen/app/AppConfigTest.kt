package com.brarafen.app

import com.brarafen.app.AppConfig.Nav
import org.junit.Assert.assertEquals
import org.junit.Test

class AppConfigTest {

    @Test
    fun navigationDecision() {
        assertEquals(Nav.INSIDE, AppConfig.navigationDecision("https", "portal.example"))
        assertEquals(Nav.INSIDE, AppConfig.navigationDecision("HTTPS", "Portal.Example"))
        assertEquals(Nav.EXTERNAL, AppConfig.navigationDecision("http", "portal.example"))
        assertEquals(Nav.EXTERNAL, AppConfig.navigationDecision("https", "portal.example.evil"))
        assertEquals(Nav.EXTERNAL, AppConfig.navigationDecision("tel", null))
        for (scheme in listOf("javascript", "JavaScript", "data", "blob", "file", "content", "about", "chrome-error")) {
            assertEquals(scheme, Nav.BLOCK, AppConfig.navigationDecision(scheme, "portal.example"))
        }
        assertEquals(Nav.BLOCK, AppConfig.navigationDecision("", "portal.example"))
        assertEquals(Nav.BLOCK, AppConfig.navigationDecision(null, null))
    }

    @Test
    fun downloadNamesMimesAndScriptStrings() {
        assertEquals("a_b_c_.txt", AppConfig.sanitizeDownloadName("a/b:c?.txt"))
        assertEquals("x_y_z_w_.pdf", AppConfig.sanitizeDownloadName(" x\\y<z>w|.pdf "))
        assertEquals("tab_name", AppConfig.sanitizeDownloadName("tab\tname"))
        assertEquals("", AppConfig.sanitizeDownloadName(".."))
        assertEquals("", AppConfig.sanitizeDownloadName(null))
        val clipped = AppConfig.sanitizeDownloadName("n".repeat(120) + ".tar.gz")
        assertEquals("n".repeat(77) + ".gz", clipped)

        assertEquals("image/png", AppConfig.sanitizeMime(" Image/PNG "))
        assertEquals("application/vnd.ms-excel", AppConfig.sanitizeMime("application/vnd.ms-excel"))
        for (bad in listOf("", "not a mime", "text/", "text/html; charset=utf-8", null)) {
            assertEquals("application/octet-stream", AppConfig.sanitizeMime(bad))
        }

        assertEquals("\"a\\nb\\u003cc\"", AppConfig.jsString("a\nb<c"))
        assertEquals("\"\\r\\u2028\\u2029\\u0001\\\"\\\\\"", AppConfig.jsString("\r\u2028\u2029\u0001\"\\"))
    }
}
