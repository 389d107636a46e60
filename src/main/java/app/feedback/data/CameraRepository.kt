package app.feedback.data

import app.auth.sms.repository.AgreementPreferences as FeedbackTTRemoteDataSource

/**
 * The argument is not kept as a property.
 */
class CameraRepository(cameraRepositor: FeedbackTTRemoteDataSource) {


}
