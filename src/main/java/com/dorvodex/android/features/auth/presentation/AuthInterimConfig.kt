/*
 * Carries the asking screen, the reason and whether the prompt fills the screen; Parcelable lets
 * it travel in a Bundle or intent, Serializable lets kotlinx serialization encode it. The dialog
 * fragment builds it with isFullScreen false, the authentication activity with true, and
 * displayMode turns the reason into string resources.
 */
package com.dorvodex.android.features.auth.presentation

import android.os.Parcelable
import androidx.annotation.StringRes
import auth.RequestAuthInterimEvent
import com.dorvodex.android.R
import com.dorvodex.android.ng.domain.Screen
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * Why sign-in is asked for and from which screen; the sign-in screens read it under "configKey".
 */
@Serializable
@Parcelize
data class AuthInterimConfig(
    val screen: Screen,
    val reason: RequestAuthInterimEvent.AuthReason,
    val isFullScreen: Boolean,
) : Parcelable {

    /** The title and subtitle the sign-in options show for this reason. */
    val displayMode: DisplayMode
        get() = when (reason) {
            // Only these three reasons have their own strings; any other reason, such as SignUp,
            // falls to Default.
            RequestAuthInterimEvent.AuthReason.SaveJob -> DisplayMode.SaveJob
            RequestAuthInterimEvent.AuthReason.SaveAlert -> DisplayMode.SaveAlert
            RequestAuthInterimEvent.AuthReason.ApplyForJob -> DisplayMode.ApplyForJob
            else -> DisplayMode.Default
        }

    enum class DisplayMode(@StringRes val title: Int, @StringRes val subtitle: Int) {
        SaveJob(R.string.auth_interim_save_job_title, R.string.auth_interim_save_job_subtitle),
        SaveAlert(R.string.auth_interim_save_alert_title, R.string.auth_interim_save_alert_subtitle),
        ApplyForJob(R.string.auth_interim_apply_title, R.string.auth_interim_apply_subtitle),
        Default(R.string.auth_interim_title, R.string.auth_interim_subtitle),
    }

    companion object {
        /**
         * Shared by the fragment's arguments and the activity's intent extras, so both readers
         * find the config under one key.
         */
        const val KEY = "configKey"
    }
}
