// Stand-in for the device's media store, which Robolectric lacks, for the tests only: a
// ContentProvider for the authority "media" (tests register it with
// Robolectric.setupContentProvider) that keeps the rows inserted into the Downloads collection and
// the bytes written to them, so that a save can be read back. A test may set [full] to make writes fail.
package com.brarafen.app

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileNotFoundException

class FakeMediaStore : ContentProvider() {

    /** One Downloads row: its columns, and the file that holds its bytes. */
    class Row(val values: ContentValues, val file: File)

    val rows = LinkedHashMap<Long, Row>()
    private var nextId = 1L

    /** When true, streams are opened read-only, so writing to them fails as on a full disk. */
    var full = false

    override fun onCreate(): Boolean = true

    /**
     * Accepts any collection Uri and stores the columns unchecked, unlike the platform media
     * store, which rejects invalid paths and values.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = nextId++
        rows[id] = Row(ContentValues(values), File.createTempFile("media", ".bin").apply { deleteOnExit() })
        return ContentUris.withAppendedId(uri, id)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val row = rows[ContentUris.parseId(uri)] ?: throw FileNotFoundException(uri.toString())
        val flags = if (full) ParcelFileDescriptor.MODE_READ_ONLY else ParcelFileDescriptor.parseMode(mode)
        return ParcelFileDescriptor.open(row.file, flags)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val row = rows[ContentUris.parseId(uri)] ?: return 0
        row.values.putAll(values ?: return 0)
        return 1
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        if (rows.remove(ContentUris.parseId(uri))?.file?.delete() != null) 1 else 0

    /**
     * Always null in this stub; the platform media store answers queries with a Cursor.
     */
    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?,
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null
}
