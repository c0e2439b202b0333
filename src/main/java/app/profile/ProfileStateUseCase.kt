/*
 * Turns the repository's state stream into FetchResult values: a Loading state triggers a fresh
 * fetch that emits Loading and then content or an error, while a Loaded state is passed on as
 * content.
 */
package app.profile

import app.profile.model.ProfileFetchResult
import fetch.FetchResult
import com.dorvodex.android.domain.mapToErrorType
import kotlinx.coroutines.flow.channelFlow
import javax.inject.Inject

class ProfileStateUseCase @Inject constructor(private val profileRepository: ProfileRepository) {
    suspend fun observeProfileState() = channelFlow {
        // The fetch runs inside the collect block, so each Loading state is handled to completion
        // before the next state is taken.
        profileRepository.state.collect {
            when (it) {
                is ProfileFetchResult.Loading -> {
                    trySend(FetchResult.Loading())
                    try {
                        val profile = profileRepository.fetchProfile()
                        trySend(FetchResult.ContentInput(profile))
                    } catch (e: Exception) {
                        send(FetchResult.ErrorInput(e.mapToErrorType()))
                    }
                }
                is ProfileFetchResult.Loaded -> {
                    trySend(FetchResult.ContentInput(it.value))
                }
            }
        }
    }
}
