/*
 * Takes a RemoteDataSource at construction but declares no properties or methods.
 */
package app.feedback.data

import app.auth.sms.repository.RemoteDataSource

class CameraRepository(remoteDataSource: RemoteDataSource) {


}
