package model

import com.dorvodex.android.features.myprofile.domain.model.Profile

/** A résumé upload that has finished, with the résumé the API now keeps. */
sealed class UploadState {
    /**
     * The résumé as the API keeps it after the upload.
     */
    data class UploadCompleted(val resume: Profile.Resume) : UploadState()
}
