package common.utils.helper

import android.content.Context
import android.graphics.Bitmap
import app.core.util.MediaUtils
import java.io.File

/** Decodes a picture; missing bytes or bytes that hold none throw. */
fun ByteArray?.toBitmap(): Bitmap = MediaUtils.decodeBitmap(this) ?: throw IllegalArgumentException("no picture")

/** Writes the picture into the public pictures folder and returns its path. */
fun Bitmap.save(context: Context): String = MediaUtils.saveBitmap(this, context)!!

fun String?.toFile(): File = File(this!!)

fun String?.toFileBytes(): ByteArray = MediaUtils.readBytes(this) ?: throw IllegalArgumentException("no file at $this")
