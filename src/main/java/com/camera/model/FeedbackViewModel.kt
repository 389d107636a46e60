/*
 * Sends a FeedbackRequest through the repository on the IO dispatcher inside launchUI. It then
 * publishes the returned string to feedbackLiveData only when the result is ApiResult.Success.
 */
package com.camera.model

import androidx.lifecycle.MutableLiveData
import com.pelnovia.FeedbackRequest
import com.petcare.result.ApiResult
import com.mivotix.rroidf.viewmodel.LaunchViewModel
import app.feedback.data.FeedbackRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeedbackViewModel(private val repository: FeedbackRepository) : LaunchViewModel() {

    val feedbackLiveData = MutableLiveData<String>()

    fun submitFeedback(request: FeedbackRequest) = launchUI {
        val result = withContext(Dispatchers.IO) {
            repository.feedback(request)
        }
        if (result is ApiResult.Success) {
            // Runs after withContext returns, on the launching coroutine's dispatcher rather than
            // IO; any other result leaves feedbackLiveData untouched.
            feedbackLiveData.value = result.data
        }
    }
}
