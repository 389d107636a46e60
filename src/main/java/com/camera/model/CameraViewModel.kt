/*
 * Holds observable camera screen state: a nullable Bitmap in resultDetails, a private nullable Uri
 * holder, and a Boolean in saveWidgetLiveData.
 */
package com.camera.model

import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.mivotix.rroidf.viewmodel.LaunchViewModel
import app.feedback.data.CameraRepository

class CameraViewModel(cameraRepository: CameraRepository) : LaunchViewModel() {

    val resultDetails = MutableLiveData<Bitmap?>()
    private val _uri = MutableLiveData<Uri?>()
    val saveWidgetLiveData = MutableLiveData<Boolean>()
}
