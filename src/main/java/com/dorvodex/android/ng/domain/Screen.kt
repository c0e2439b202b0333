package com.dorvodex.android.ng.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The app's screens; [value] is the name analytics and the profile API use for a screen.
 */
@Parcelize
enum class Screen(val value: String) : Parcelable {
    AppReview("app_review"),
    ApplicationStatusHelp("application_status_help"),
    AppliedJobs("applied_jobs"),
    ApplySuccess("apply_success"),
    Container("container"),
    CountrySelector("country_selector"),
    CreateProfile("create_profile"),
    DeleteAccount("delete_account"),
    EditProfile("edit_profile"),
    EvleRenMatches("evleren_matches"),
    External("external"),
    GdprConsent("gdpr_consent"),
    Home("home"),
    JobDetail("job_detail"),
    OPMError("opm_error"),
    OPMMatches("opm_matches"),
    OPMMatchesIncompleteProfile("opm_matches_incomplete_profile"),
    OPMNoProfile("opm_no_profile"),
    OPMUnauthenticated("opm_unauthenticated"),
    OnBoardingAccount("onboarding_account"),
    OnBoardingSearchKeywords("onboarding_search_keywords"),
    OnBoardingSearchLocation("onboarding_search_location"),
    PdpaConsent("pdpa_consent"),
    Profile("profile"),
    ProfileApply("profile_apply"),
    SavedJobs("saved_jobs"),
    SearchForm("search_form"),
    SearchResults("search_results"),
    ViewProfile("view_profile")
}
