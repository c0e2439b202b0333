package usecase

import app.profile.ProfileRepository
import com.dorvodex.android.features.myprofile.domain.model.Profile
import fetch.FetchResult
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Downloads the profile's résumé to the device: loading, then done or the error that stopped it. */
class DownloadResumeUseCase @Inject constructor(private val repository: ProfileRepository) {
    /**
     * Cold: each collection downloads again. Any Exception becomes an ErrorInput rather than
     * failing the flow.
     */
    fun download(file: Profile.Resume): Flow<FetchResult<Unit>> = flow {
        emit(FetchResult.Loading())
        emit(
            try {
                FetchResult.ContentInput(repository.downloadBlankPdf(file))
            } catch (e: Exception) {
                FetchResult.ErrorInput(e)
            }
        )
    }
}
