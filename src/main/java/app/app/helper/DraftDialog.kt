package app.app.helper

import android.app.Activity
import app.dialog.dustbin.QuitDialog

/**
 * Asks through QuitDialog before leaving the dustbin editor; onConfirm runs when the user quits.
 */
fun showDraftDialog(activity: Activity, onConfirm: () -> Unit) {
    val dialog = QuitDialog(activity)
    dialog.listener = object : QuitDialog.OnQuitListener {
        override fun onQuit() = onConfirm()
    }
    dialog.show()
}
