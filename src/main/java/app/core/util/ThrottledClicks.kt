/*
 * Turns view clicks into ClickAction calls, letting the first click through and dropping the rest
 * within each two-second window.
 */
package app.core.util

import android.view.View
import com.jakewharton.rxbinding.view.RxView
import java.util.concurrent.TimeUnit

object ThrottledClicks {
    fun bindClick(view: View, onEvent: ClickAction) {
        RxView.clicks(view)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe { v: Void? -> emitClick(onEvent, v) }
    }

    private fun emitClick(onEvent: ClickAction, v: Void?) {
        onEvent.run()
    }

    interface ClickAction {
        fun run()
    }
}
