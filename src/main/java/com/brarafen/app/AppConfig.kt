package com.brarafen.app

object AppConfig {
    const val BASE_URL = "https://portal.example/"

    private val ALLOWED_HOSTS = setOf("portal.example", "")

    // Schemes that are never opened, neither inside the WebView nor externally.
    private val BLOCKED_SCHEMES = setOf("blob", "data", "javascript", "file", "content", "about", "chrome", "chrome-error")

    // Upper bound for a single saved file; beginSave rejects anything larger before
    // touching storage.
    const val MAX_DOWNLOAD_BYTES = 100L * 1024 * 1024

    fun isAllowed(scheme: String?, host: String?): Boolean {
        if (!scheme.equals("https", ignoreCase = true)) return false
        val h = host?.trim()?.trimEnd(*charArrayOf())?.lowercase() ?: return false
        return h in ALLOWED_HOSTS
    }

    enum class Nav { INSIDE, EXTERNAL, BLOCK }

    fun navigationDecision(scheme: String?, host: String?): Nav {
        if (isAllowed(scheme, host)) return Nav.INSIDE
        val s = scheme?.trim()?.lowercase()
        return if (s.isNullOrEmpty() || s in BLOCKED_SCHEMES) Nav.BLOCK else Nav.EXTERNAL
    }

    /** Replaces control characters and rejected characters with '_', trims and clips
     *  the result; empty names and names equal to . or .. give "". */
    fun sanitizeDownloadName(raw: String?): String {
        val cleaned = (raw ?: "").map {
            if (it.code < 0x20 || it in "\\/:*?\"<>|") '_' else it
        }.joinToString("").trim().trim(*charArrayOf()).trim()
        val name = clipName(cleaned)
        if (name.isEmpty() || name == "." || name == "..") return ""
        return name
    }

    private val MIME_OK = Regex("[a-z0-9][a-z0-9!#\$&^_.+-]*/[a-z0-9][a-z0-9!#\$&^_.+-]*")

    fun sanitizeMime(raw: String?): String =
        raw?.trim()?.lowercase()?.takeIf { it.matches(MIME_OK) } ?: "application/octet-stream"

    /** Wraps raw in double quotes as a JavaScript string literal, escaping the
     *  characters that are unsafe inside evaluated script. */
    fun jsString(raw: String): String {
        val sb = StringBuilder(raw.length + 2)
        sb.append('"')
        for (ch in raw) when {
            ch == '\\' -> sb.append("\\\\")
            ch == '"' -> sb.append("\\\"")
            ch == '\n' -> sb.append("\\n")
            ch == '\r' -> sb.append("\\r")
            ch == '\u2028' || ch == '\u2029' -> sb.append("\\u%04x".format(ch.code))
            ch == '<' -> sb.append("\\u003c")
            ch.code < 0x20 -> sb.append("\\u%04x".format(ch.code))
            else -> sb.append(ch)
        }
        sb.append('"')
        return sb.toString()
    }

    // Clip overlong names to 80 characters while preserving a short extension.
    private fun clipName(name: String): String {
        if (name.length <= 80) return name
        val dot = name.lastIndexOf('.')
        if (dot in 1 until name.length && name.length - dot <= 10) {
            val ext = name.substring(dot)
            val stem = name.substring(0, 80 - ext.length).trimEnd(*charArrayOf())
            if (stem.isNotEmpty()) return stem + ext
        }
        return name.take(80).trimEnd(*charArrayOf())
    }
    const val DOWNLOAD_SUBDIR = "brarafen"
}
