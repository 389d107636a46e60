/*
 * Holds one note's id, date fields, title, content and kind.
 */
package app.ui.notebook.notes

class Note(
    var id: Int = 0,
    var date: IntArray? = null,
    var title: String? = "",
    var content: String? = "",
    var type: NoteKind? = null,
)
