/*
 * Delivers a single String result and can be written as a Kotlin lambda.
 */
package app.ui.notebook.notes

fun interface StringCallback {
    fun onValue(value: String)
}
