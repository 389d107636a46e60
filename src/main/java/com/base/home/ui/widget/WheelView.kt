package com.base.home.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.core.util.DimenUtils

/**
 * Vertical picker wheel: shows the item in the middle row between one row above and one below,
 * reports the item under the middle row to [onWheelViewListener], and snaps to a whole row when a
 * drag or fling stops.
 */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {

    interface OnWheelViewListener {
        fun onItemSelected(position: Int, item: String)
    }

    var onWheelViewListener: OnWheelViewListener? = null

    private val itemHeight = DimenUtils.dpToPx(40f)
    private val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private var items: List<String> = emptyList()
    private var selectedIndex = 0
    private var pendingSelection = -1

    // Runs every 50 ms after the finger lifts until the scroll stops, then snaps to the row.
    private val settle = object : Runnable {
        var lastY = -1
        override fun run() {
            if (scrollY != lastY) {
                lastY = scrollY
                postDelayed(this, 50)
            } else {
                lastY = -1
                smoothScrollTo(0, selectedIndex * itemHeight)
            }
        }
    }

    init {
        isVerticalScrollBarEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        addView(column)
    }

    fun setItems(list: List<String>) {
        items = list
        column.removeAllViews()
        // A blank row above the first and below the last item lets each of them reach the middle.
        for (text in listOf("") + list + listOf("")) {
            column.addView(TextView(context).apply {
                this.text = text
                gravity = Gravity.CENTER
                textSize = 18f
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight))
        }
        selectedIndex = 0
        highlight()
    }

    /** Scrolls [position] into the middle row once the wheel is laid out. */
    fun setSelection(position: Int) {
        pendingSelection = position
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * 3, MeasureSpec.EXACTLY))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (pendingSelection >= 0) {
            scrollTo(0, pendingSelection * itemHeight)
            pendingSelection = -1
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (items.isEmpty()) return
        val index = ((t + itemHeight / 2) / itemHeight).coerceIn(0, items.size - 1)
        if (index != selectedIndex) {
            selectedIndex = index
            highlight()
            onWheelViewListener?.onItemSelected(index, items[index])
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(settle)
            postDelayed(settle, 50)
        }
        return super.onTouchEvent(ev)
    }

    private fun highlight() {
        for (i in 0 until column.childCount) {
            // Row i + 1 holds item i, because row 0 is the blank one.
            (column.getChildAt(i) as TextView).setTextColor(if (i == selectedIndex + 1) Color.parseColor("#333333") else Color.parseColor("#BBBBBB"))
        }
    }
}
