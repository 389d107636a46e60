/*
 * Sets Glide's default request options once at startup: the device's low-RAM flag picks the decode
 * format, and the extension below writes it, with hardware bitmaps off, into the builder's
 * defaults.
 */
package com.camera.app

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

@GlideModule
class GlideConfigModule : AppGlideModule() {

    @SuppressLint("CheckResult")
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        val options = RequestOptions()

        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // Low-RAM devices decode with the smaller RGB_565 format
        options.applyFormat(if (am.isLowRamDevice) DecodeFormat.PREFER_RGB_565 else DecodeFormat.PREFER_ARGB_8888, builder)
    }

    @SuppressLint("CheckResult")
    fun RequestOptions.applyFormat(format: DecodeFormat, builder: GlideBuilder) {
        format(format)
        disallowHardwareConfig()
        builder.setDefaultRequestOptions(this)
    }

    /**
     * Returning false stops Glide from scanning the manifest for modules.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

}
