/*
 * Receives Blob downloads from the page in three steps. beginSave checks the declared size, opens
 * an output and returns a random session id. writeChunk decodes base64 and appends it. finishSave
 * closes the output, requires the byte count to equal the declared size, then publishes the file.
 * abortSave, and any failed check, deletes the output instead. Sessions live in a shared
 * concurrent map, and each session is locked on itself around writes and closing. On Android 10+ a
 * MediaStore row is inserted with IS_PENDING set to 1 and cleared on publish; below that, a file
 * in the public Downloads subfolder is written directly.
 */
package com.brarafen.app

import android.Manifest
import android.content.ContentValues
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.webkit.JavascriptInterface
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * JavaScript bridge that receives page-generated Blob files as base64 chunks and
 * streams them into Downloads (MediaStore on Android 10+, a public file below).
 * A file is only published when every declared byte has arrived; otherwise the
 * partial output is discarded.
 */
class BlobDownloadBridge(private val activity: MainActivity) {

    /**
     * Only the field matching the openOutput branch is non-null: uri on Android 10+, file below.
     * written grows only after a successful write. closed makes closing happen once and stops any
     * later writes.
     */
    private class Session(
        val expected: Long,
        val uri: Uri?,            // MediaStore row (Android 10+)
        val file: File?,          // legacy file (<Android 10)
        val out: OutputStream,
        var written: Long = 0L,
        var closed: Boolean = false,
    )

    private class Opened(val uri: Uri?, val file: File?, val out: OutputStream)

    /**
     * Keyed by the UUID that beginSave returns. A concurrent map is used because
     * JavascriptInterface methods run on a WebView background thread, while abortAll can be called
     * from elsewhere.
     */
    private val sessions = ConcurrentHashMap<String, Session>()

    @JavascriptInterface
    fun beginSave(name: String?, mime: String?, size: String?): String {
        /**
         * An empty string is the refusal signal; the page script treats an empty id as failure and
         * sends no chunks.
         */
        if (!activity.isPageAllowed()) return ""
        /**
         * A missing or non-numeric size is refused the same way as an oversized one.
         */
        val declared = size?.trim()?.toLongOrNull() ?: return activity.toast(R.string.save_too_big).let { "" }
        if (declared < 0 || declared > AppConfig.MAX_DOWNLOAD_BYTES) {
            activity.toast(R.string.save_too_big)
            return ""
        }
        /**
         * At most three sessions may be open; a fourth save fails until one finishes or aborts.
         */
        if (sessions.size >= 3) {
            activity.toast(R.string.save_failed)
            return ""
        }
        /**
         * On Android 9 and lower without write permission, permission is requested and this save
         * is refused, so the user has to click again.
         */
        if (needsLegacyStoragePermission()) {
            activity.requestStoragePermission()
            activity.toast(R.string.need_storage)
            return ""
        }
        val safeName = AppConfig.sanitizeDownloadName(name?.take(200))
        val safeMime = AppConfig.sanitizeMime(mime?.take(120))
        return try {
            val opened = openOutput(safeName, safeMime)
            val id = UUID.randomUUID().toString()
            // The session is stored only after the output opened, so a failed open leaves nothing
            // in the map.
            sessions[id] = Session(declared, opened.uri, opened.file, opened.out)
            // Only announce saves of 1 MiB or more.
            if (declared >= 1L shl 20) activity.toast(R.string.saving)
            id
        } catch (ignored: Exception) {
            activity.toast(R.string.save_failed)
            ""
        }
    }

    @JavascriptInterface
    fun writeChunk(id: String?, base64: String?): Boolean {
        if (id.isNullOrEmpty() || !activity.isPageAllowed()) return false
        val session = sessions[id] ?: return false
        // The page sends 131072-byte slices, which encode to 174,764 base64 characters, under this
        // 200,000 limit. Any rejected chunk aborts the whole session.
        if (base64.isNullOrBlank() || base64.length > 200_000) return fail(id)
        val bytes = try {
            Base64.decode(base64, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return fail(id)
        }
        // The closed check catches a session that finishSave or abortSave closed after the lookup
        // above.
        synchronized(session) {
            if (session.closed) return false
            // For example, with 1000 bytes declared and 900 written, a 200-byte chunk fails the
            // session.
            if (session.written + bytes.size > session.expected ||
                session.written + bytes.size > AppConfig.MAX_DOWNLOAD_BYTES
            ) {
                return fail(id)
            }
            return try {
                session.out.write(bytes)
                session.written += bytes.size
                true
            } catch (ignored: IOException) {
                fail(id)
            }
        }
    }

    @JavascriptInterface
    fun finishSave(id: String?) {
        if (id.isNullOrEmpty()) return
        // Removing the session first means later writeChunk calls with this id find nothing, and a
        // second finishSave returns at once.
        val session = sessions.remove(id) ?: return
        val complete: Boolean
        synchronized(session) {
            // A transfer that came up short, or a stream that failed to flush or close, counts as
            // incomplete and is discarded.
            complete = closeStream(session) && session.written == session.expected
        }
        val ok = complete && publish(session)
        if (ok) activity.toast(R.string.saved) else {
            discard(session)
            activity.toast(R.string.save_failed)
        }
    }

    @JavascriptInterface
    fun abortSave(id: String?) {
        if (id.isNullOrEmpty()) return
        // Removing from the map makes repeated aborts no-ops, and closeStream's flag prevents a
        // double close.
        val session = sessions.remove(id) ?: return
        synchronized(session) { closeStream(session) }
        discard(session)
    }

    /** Aborts every in-flight save and discards its partial output. */
    fun abortAll() {
        // The keys are copied first because abortSave removes entries while iterating.
        sessions.keys.toList().forEach { abortSave(it) }
    }

    private fun fail(id: String): Boolean {
        abortSave(id)
        activity.toast(R.string.save_failed)
        return false
    }

    /**
     * Android 10+ writes through MediaStore and needs no permission for this.
     */
    private fun needsLegacyStoragePermission(): Boolean =
        Build.VERSION.SDK_INT <= Build.VERSION_CODES.P &&
            activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED

    private fun openOutput(name: String, mime: String): Opened =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) openMediaStore(name, mime)
        else openLegacyFile(name)

    private fun openMediaStore(name: String, mime: String): Opened {
        val resolver = activity.contentResolver
        val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
        val relative = Environment.DIRECTORY_DOWNLOADS + "/" + AppConfig.DOWNLOAD_SUBDIR
        fun values(display: String) = ContentValues().apply {
            put(MediaStore.Downloads.DISPLAY_NAME, display)
            put(MediaStore.Downloads.MIME_TYPE, mime)
            put(MediaStore.Downloads.RELATIVE_PATH, relative)
            // IS_PENDING 1 keeps the row hidden from other apps until publish sets it to 0.
            put(MediaStore.Downloads.IS_PENDING, 1)
        }
        // If the first insert returns null, it retries once with a stamped name; a second null
        // raises an IOException.
        val uri = resolver.insert(collection, values(name))
            ?: resolver.insert(collection, values(stamp(name)))
            ?: throw IOException("insert")
        val stream = resolver.openOutputStream(uri) ?: throw IOException("open")
        return Opened(uri, null, BufferedOutputStream(stream, 65_536))
    }

    private fun openLegacyFile(name: String): Opened {
        val base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val dir = File(base, AppConfig.DOWNLOAD_SUBDIR)
        if (!dir.exists() && !dir.mkdirs()) throw IOException("")
        val target = uniqueFile(dir, name)
        // Never write outside the app directory.
        if (!target.canonicalPath.startsWith(dir.canonicalPath + File.separator)) throw IOException("path")
        return Opened(null, target, BufferedOutputStream(FileOutputStream(target), 65_536))
    }

    private fun publish(session: Session): Boolean {
        val uri = session.uri ?: return true // legacy file is already final
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return true
        val values = ContentValues().apply { put(MediaStore.Downloads.IS_PENDING, 0) }
        return try {
            // update returns the number of rows changed; zero counts as failure, so finishSave
            // discards the row.
            activity.contentResolver.update(uri, values, null, null) > 0
        } catch (ignored: Exception) {
            false
        }
    }

    /**
     * Deletes whichever output exists. Deletion errors are ignored because this is cleanup after a
     * failure.
     */
    private fun discard(session: Session) {
        session.uri?.let {
            try {
                activity.contentResolver.delete(it, null, null)
            } catch (ignored: Exception) {
            }
        }
        session.file?.delete()
    }

    /** Flush and close the stream at most once; false if it was closed already or either step failed. */
    private fun closeStream(session: Session): Boolean {
        if (session.closed) return false
        session.closed = true
        var ok = true
        try {
            // Flushing first surfaces write errors from buffered bytes, and close is still
            // attempted if flush fails.
            session.out.flush()
        } catch (e: IOException) {
            ok = false
        }
        try {
            session.out.close()
        } catch (e: IOException) {
            ok = false
        }
        return ok
    }

    /**
     * For example, if report.pdf exists, it tries report (1).pdf up to report (999).pdf, then
     * falls back to stamp. dot > 0 means a leading-dot name such as .env keeps no extension.
     */
    private fun uniqueFile(dir: File, name: String): File {
        val first = File(dir, name)
        if (!first.exists()) return first
        val dot = name.lastIndexOf('.')
        val stem = if (dot > 0) name.substring(0, dot) else name
        val ext = if (dot > 0) name.substring(dot) else ""
        for (i in 1..999) {
            val candidate = File(dir, "$stem ($i)$ext")
            if (!candidate.exists()) return candidate
        }
        return File(dir, stamp(name))
    }

    private fun stamp(name: String): String {
        val dot = name.lastIndexOf('.')
        // For example, 1,234,567 ms gives suffix -34567, so a.txt becomes a-34567.txt.
        val suffix = "-${System.currentTimeMillis() % 100_000}"
        return if (dot > 0) name.substring(0, dot) + suffix + name.substring(dot)
        else name + suffix
    }
}
