package common.utils.helper

import android.view.View

/**
 * Unlock button of a result. The rewarded video in front of it is an ad service that is not part
 * of the app, so a tap unlocks at once.
 */
object UnlockHelper {
    fun bindUnlockView(view: View, listener: OnUnlockListener) {
        view.setOnClickListener { listener.onUnlock() }
    }

    interface OnUnlockListener {
        fun onUnlock()
    }
}
