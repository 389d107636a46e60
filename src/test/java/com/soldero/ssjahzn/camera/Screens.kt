package com.soldero.ssjahzn.camera

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs what the main thread has due, after [ms] more milliseconds. */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

fun Activity.tap(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

/** Lays the list out on a phone-sized screen and taps the view [id] of the row at [position]. */
fun RecyclerView.tapRow(position: Int, id: Int) {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()
    idle()
}

/** Waits for work of other threads (the network, a worker pool) that ends in [done]. */
fun waitFor(seconds: Long = 20, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        idle()
    }
}
