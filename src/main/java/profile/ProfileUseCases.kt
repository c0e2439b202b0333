/*
 * Two use cases that each return a cold flow over the profile repository, so nothing runs until a
 * collector starts it. Each flow emits Loading first and then one content or error result. The
 * update case reads the stored profile and compares it with the given one to decide whether to
 * send anything. The upload case resolves a display name for the file through the content
 * resolver, uploads under that name, and wraps the outcome as an upload state or a
 * ResumeUploadException.
 */
package profile

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import app.profile.ProfileRepository
import app.profile.SaveResult
import com.dorvodex.android.features.myprofile.domain.model.Profile
import dagger.hilt.android.qualifiers.ApplicationContext
import fetch.FetchResult
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import model.UploadState
import profile.model.ResumeUploadException
import profile.model.UploadResult

/**
 * Saves the profile: NOT_CHANGED (and nothing sent) when it equals the stored one, else CREATED or
 * UPDATED as the user had none or had one.
 */
class UpdateUserProfileUseCase @Inject constructor(private val repository: ProfileRepository) {
    operator fun invoke(profile: Profile): Flow<FetchResult<SaveResult>> = flow {
        emit(FetchResult.Loading())
        val status = try {
            val stored = repository.fetchProfile()
            when {
                // The comparison uses Profile's equals, so an unchanged profile returns
                // NOT_CHANGED without calling updateProfile.
                stored == profile -> SaveResult.NOT_CHANGED
                else -> {
                    repository.updateProfile(profile)
                    // A null stored profile means the user had none, so a first save reports
                    // CREATED and every later changed save reports UPDATED.
                    if (stored == null) SaveResult.CREATED else SaveResult.UPDATED
                }
            }
        } catch (e: Exception) {
            // Any exception from the fetch or the update ends the flow with this error, and the
            // return keeps the content emit below from running.
            emit(FetchResult.ErrorInput(e))
            return@flow
        }
        emit(FetchResult.ContentInput(status))
    }
}

/** Uploads the chosen file as the profile's résumé, under the file's own name. */
class UploadProfileResumeUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: ProfileRepository,
) {
    operator fun invoke(uri: Uri): Flow<FetchResult<UploadState>> = flow {
        emit(FetchResult.Loading())
        val fileName = fileName(uri)
        // On success the returned id is passed both as the résumé's first and third arguments,
        // with the name resolved above.
        when (val result = repository.uploadResume(uri, fileName)) {
            is UploadResult.Success ->
                emit(FetchResult.ContentInput(UploadState.UploadCompleted(Profile.Resume(result.id, fileName, result.id))))
            is UploadResult.Error -> emit(FetchResult.ErrorInput(ResumeUploadException(result.type, result.cause)))
        }
    }

    /**
     * The name is the DISPLAY_NAME of the cursor's first row. A null cursor, an empty cursor or a
     * null value falls back to the Uri's last path segment, then to "resume". For example,
     * .../document/42 with no display name gives "42". use closes the cursor.
     */
    private fun fileName(uri: Uri): String =
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: "resume"
}
