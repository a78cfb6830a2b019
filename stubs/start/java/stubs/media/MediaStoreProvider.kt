/*
 * Rows live only in memory, while each row's file sits at
 * shared-storage/RELATIVE_PATH/DISPLAY_NAME under the app's files folder; openFile creates the
 * file only when the mode includes create, as "w" does.
 */
package stubs.media

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Stand-in for the device's MediaStore ("media" authority), which Robolectric lacks: files that
 * apps insert under a relative path of shared storage, kept in the app's own folder. Queries take
 * selections of "column = ?" and "column LIKE ?" terms joined by AND.
 */
class MediaStoreProvider : ContentProvider() {

    private val ids = AtomicLong()
    private val rows = ConcurrentHashMap<Long, ContentValues>()
    private lateinit var root: File

    override fun onCreate(): Boolean {
        root = File(context!!.filesDir, "shared-storage")
        return true
    }

    private fun file(row: ContentValues) =
        File(File(root, row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH).orEmpty()), row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = ids.incrementAndGet()
        rows[id] = ContentValues(values).apply { put(MediaStore.MediaColumns._ID, id) }
        file(rows.getValue(id)).parentFile!!.mkdirs()
        return ContentUris.withAppendedId(uri, id)
    }

    private fun matches(row: ContentValues, selection: String?, args: Array<out String>?): Boolean {
        if (selection == null) return true
        return selection.split(" AND ").withIndex().all { (i, term) ->
            val column = term.substringBefore(' ').trim()
            val value = row.getAsString(column).orEmpty()
            val arg = args?.getOrNull(i).orEmpty()
            if (term.contains(" LIKE ")) {
                Regex(Regex.escape(arg).replace("%", "\\E.*\\Q")).matches(value)
            } else {
                value == arg
            }
        }
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH)
        val id = uri.lastPathSegment?.toLongOrNull()
        return MatrixCursor(columns).apply {
            rows.filter { (rowId, row) -> (id == null || id == rowId) && matches(row, selection, selectionArgs) }
                .forEach { (_, row) -> addRow(columns.map { row.get(it) }) }
        }
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val row = uri.lastPathSegment?.toLongOrNull()?.let { rows.remove(it) } ?: return 0
        file(row).delete()
        return 1
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val row = rows.getValue(ContentUris.parseId(uri))
        return ParcelFileDescriptor.open(file(row), ParcelFileDescriptor.parseMode(mode))
    }

    override fun getType(uri: Uri): String? = uri.lastPathSegment?.toLongOrNull()?.let { rows[it]?.getAsString(MediaStore.MediaColumns.MIME_TYPE) }

    /**
     * Unlike the real MediaStore, an update changes nothing and reports 0 rows, so columns such as
     * IS_PENDING keep their inserted values; query also ignores sortOrder.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
