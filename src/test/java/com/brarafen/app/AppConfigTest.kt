/*
 * Checks AppConfig's pure rules without Android: which navigations stay inside, leave or are
 * blocked, how download names and MIME types are cleaned, and how strings are escaped for scripts.
 */
package com.brarafen.app

import com.brarafen.app.AppConfig.Nav
import org.junit.Assert.assertEquals
import org.junit.Test

class AppConfigTest {

    @Test
    fun navigationDecision() {
        assertEquals(Nav.INSIDE, AppConfig.navigationDecision("https", "portal.example"))
        // Scheme and host match case-insensitively.
        assertEquals(Nav.INSIDE, AppConfig.navigationDecision("HTTPS", "Portal.Example"))
        assertEquals(Nav.EXTERNAL, AppConfig.navigationDecision("http", "portal.example"))
        assertEquals(Nav.EXTERNAL, AppConfig.navigationDecision("https", "elsewhere.example"))
        assertEquals(Nav.EXTERNAL, AppConfig.navigationDecision("tel", null))
        for (scheme in listOf("JavaScript", "data", "blob", "chrome-error")) {
            assertEquals(scheme, Nav.BLOCK, AppConfig.navigationDecision(scheme, "portal.example"))
        }
        // An empty or missing scheme is blocked, not opened externally.
        assertEquals(Nav.BLOCK, AppConfig.navigationDecision("", "portal.example"))
        assertEquals(Nav.BLOCK, AppConfig.navigationDecision(null, null))
    }

    @Test
    fun downloadNamesMimesAndScriptStrings() {
        // Outer spaces are trimmed and each path or reserved character becomes an underscore; the
        // asterisk and quote after h give two.
        assertEquals("a_b_c_d_e_f_g_h__.txt", AppConfig.sanitizeDownloadName(" a/b:c?d\\e<f>g|h*\".txt "))
        assertEquals("tab_name", AppConfig.sanitizeDownloadName("tab\tname"))
        assertEquals("", AppConfig.sanitizeDownloadName(".."))
        assertEquals("", AppConfig.sanitizeDownloadName(null))
        val clipped = AppConfig.sanitizeDownloadName("n".repeat(120) + ".tar.gz")
        // 120 n's plus .tar.gz clip to 80 characters: only the last extension .gz is kept and the
        // base is cut to 77.
        assertEquals("n".repeat(77) + ".gz", clipped)

        assertEquals("image/png", AppConfig.sanitizeMime(" Image/PNG "))
        for (bad in listOf("", "not a mime", null)) {
            assertEquals("application/octet-stream", AppConfig.sanitizeMime(bad))
        }

        assertEquals("\"a\\nb\\u003cc\"", AppConfig.jsString("a\nb<c"))
        // Carriage return, the Unicode line and paragraph separators, control characters, quotes
        // and backslashes are all escaped.
        assertEquals("\"\\r\\u2028\\u2029\\u0001\\\"\\\\\"", AppConfig.jsString("\r\u2028\u2029\u0001\"\\"))
    }
}
