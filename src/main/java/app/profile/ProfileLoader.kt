/*
 * Emits Loading, then either the fetched profile or a mapped error, as a one-shot flow run on the
 * IO dispatcher.
 */
package app.profile

import dispatchers.AppDispatchers
import fetch.FetchResult
import com.dorvodex.android.features.myprofile.domain.model.Profile
import com.dorvodex.android.domain.mapToErrorType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.withContext
import javax.inject.Inject

class ProfileLoader @Inject constructor(
    private val profileRepository: ProfileRepository,
    private val dispatcher: AppDispatchers,
) {
    suspend fun observeProfile(): Flow<FetchResult<Profile?>> = channelFlow {
        withContext(dispatcher.io) {
            // trySend does not suspend; the channelFlow's default buffer has room for both sends
            // here.
            trySend(FetchResult.Loading())
            try {
                val profile = profileRepository.fetchProfile()
                trySend(FetchResult.ContentInput(profile))
            } catch (e: Exception) {
                trySend(FetchResult.ErrorInput(e.mapToErrorType()))
            }
        }
    }
}
