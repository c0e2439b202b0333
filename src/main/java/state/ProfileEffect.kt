package state

import android.net.Uri
import com.dorvodex.android.ng.domain.SourcePage
import dialog.DialogConfig
import profile.apply.ApplyParams

/**
 * What applying with the profile asks its screen to do once.
 */
sealed class ProfileEffect {
    /** Leave for the profile's create or edit page of [countryCode], telling it where from. */
    data class ShowPage(
        val sourcePage: SourcePage,
        val countryCode: String,
        val dialogConfig: DialogConfig? = null,
    ) : ProfileEffect()

    /** The application was sent before: go on with what follows it. */
    data object ContinueApply : ProfileEffect()

    /**
     * Opens the profile editor without the source page, country or dialog that [ShowPage] carries.
     */
    data object OpenProfileEdit : ProfileEffect()

    /**
     * Opens [uri] away from this screen.
     */
    data class OpenUrl(val uri: Uri) : ProfileEffect()

    /**
     * The application went through; [applyParams] are what it was sent with.
     */
    data class ApplySucceeded(val applyParams: ApplyParams) : ProfileEffect()

    /** Leave without applying. */
    data object CloseScreen : ProfileEffect()

    /** Back once the application was sent: the survey is closed unanswered and the screen left. */
    data object DismissFeedback : ProfileEffect()
}
