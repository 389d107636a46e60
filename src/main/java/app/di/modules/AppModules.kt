package app.di.modules

import app.feedback.data.CameraRepository
import app.feedback.data.FeedbackRepository
import app.auth.sms.repository.RemoteDataSource
import app.login.LoginRepository
import com.soldero.ssjahzn.auth.AuthViewModel
import com.camera.model.CameraViewModel
import com.camera.model.FeedbackViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val viewModelModule = module {
    viewModel { FeedbackViewModel(get()) }
    viewModel { CameraViewModel(get()) }
    viewModel { AuthViewModel(get()) }
}

val coreModule = module {
    // One RemoteDataSource instance is shared, so every repository that asks for it via get() receives
    // the same object.
    single { RemoteDataSource() }
    single { FeedbackRepository(get()) }
    single { CameraRepository(get()) }
    single { LoginRepository(get()) }
}

/**
 * Definitions resolve lazily, so viewModelModule can depend on coreModule whatever the list order.
 */
val modules = listOf(viewModelModule, coreModule)
