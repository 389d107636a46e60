/*
 * Persists the whole note list as one Gson JSON string under the "notebook" key through MmkvUtils.
 * Each save or delete loads the full list, edits it in memory and writes it all back. An empty
 * list is stored as an empty string, which loading turns back into an empty list.
 */
package app.ui.notebook.notes

import android.text.TextUtils
import app.core.util.MmkvUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Calendar

object NoteStorage {
    /**
     * Builds a new ArrayList on each call, so callers may modify the result without touching
     * storage.
     */
    @JvmStatic
    fun loadNotes(): ArrayList<Note> = MmkvUtils.getString("notebook").takeIf { !TextUtils.isEmpty(it) }?.let {
        Gson().fromJson<ArrayList<Note>>(
            it,
            object : TypeToken<List<Note>>() {}.type
        )
    } ?: arrayListOf()


    private fun saveNotes(items: List<Note>) {
        if (items.isEmpty()) {
            MmkvUtils.put("notebook", "")
            return
        }
        MmkvUtils.put("notebook", Gson().toJson(items))
    }

    fun deleteNote(item: Note) {
        val items = loadNotes()

        val iterator = items.iterator()
        while (iterator.hasNext()) {
            val list = iterator.next()
            // Matching is by id only, and every entry with that id is removed, including
            // duplicates.
            if (list.id == item.id) {
                iterator.remove()
            }
        }

        saveNotes(items)
    }

    fun saveNote(item: Note) {

        val notes = loadNotes()

        val iterator = notes.iterator()
        while (iterator.hasNext()) {
            val list = iterator.next()
            if (list.id == item.id) {
                iterator.remove()
            }
        }

        // The note is appended after any old copy is removed, so an edited note moves to the end
        // of the list.
        notes.add(item)


        saveNotes(notes)
    }

    // year, month (1-based), day of month, hour of day, hour, minute
    val currentDate: IntArray
        get() {
            val calendar = Calendar.getInstance()
            // HOUR_OF_DAY is 0 to 23 and HOUR is 0 to 11, so 14:05 gives 14 and 2.
            return intArrayOf(
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH] + 1,
                calendar[Calendar.DAY_OF_MONTH],
                calendar[Calendar.HOUR_OF_DAY],
                calendar[Calendar.HOUR],
                calendar[Calendar.MINUTE]
            )
        }
}
