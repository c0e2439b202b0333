package app.profile.model

import com.dorvodex.android.features.myprofile.domain.model.Profile

/** The profile repository's state: not fetched yet, or fetched (null when the user has none). */
sealed class ProfileFetchResult {
    data object Loading : ProfileFetchResult()

    data class Loaded(val value: Profile?) : ProfileFetchResult()
}

enum class JobType { PartTime, FullTime, Casual }

enum class Gender { Female, Male, Other }

enum class EducationLevel { None, Secondary, Diploma, Bachelor, Postgraduate }
