/*
 * Passes feedback requests to the remote data source and returns its ApiResult.
 */
package app.feedback.data

import app.auth.sms.repository.RemoteDataSource
import com.pelnovia.FeedbackRequest
import com.petcare.result.ApiResult

class FeedbackRepository(
    private val remoteDataSource: RemoteDataSource
) {
    suspend fun feedback(request: FeedbackRequest): ApiResult<String> {
        val result = remoteDataSource.feedback(request)
        if (result is ApiResult.Success) {

        }
        // Successes and failures alike are returned exactly as received.
        return result


    }
}
