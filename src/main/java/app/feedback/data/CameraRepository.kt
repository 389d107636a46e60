package app.feedback.data

import app.feedback.data.remote.FeedbackTTRemoteDataSource

/**
 * The argument is not kept as a property.
 */
class CameraRepository(cameraRepositor: FeedbackTTRemoteDataSource) {


}
