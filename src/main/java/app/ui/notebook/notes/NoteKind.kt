/*
 * Wraps an integer value for a note's kind, defaulting to 0.
 */
package app.ui.notebook.notes

class NoteKind(val value: Int = 0)
