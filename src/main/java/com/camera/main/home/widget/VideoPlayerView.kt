package com.camera.main.home.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/** The video view of the effect screens that play a returned video. */
class VideoPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    VideoView(context, attrs)
