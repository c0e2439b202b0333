package app.profile

import profile.ProfileItem

/** The work history rows of the profile form; none while [hasNoExperience]. */
data class WorkExperiencesViewState(val hasNoExperience: Boolean, val experiences: List<Entry>) {
    /** A job with its role's name and its dates as shown. */
    data class Entry(val experience: ProfileItem.WorkExperience, val role: String, val dates: String)
}
