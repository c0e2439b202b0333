package com.dorvodex.android.features.myprofile.domain.model

import android.os.Parcelable
import app.profile.model.EducationLevel
import app.profile.model.Gender
import app.profile.model.JobType
import features.SpecificShiftTime
import geo.Coordinates
import java.time.Instant
import java.time.LocalDate
import kotlinx.parcelize.Parcelize
import profile.AddressDetails

/**
 * The signed-in user's profile as the API keeps it. [keywords] are the matching roles (industry id
 * to role id), [statuses] the right to work per country code, [bio] the current job title.
 */
data class Profile(
    val firstName: String,
    val lastName: String,
    val email: String = "",
    val phone: Phone = Phone(),
    val address: String = "",
    val coordinates: Coordinates? = null,
    val addressDetails: AddressDetails? = null,
    val summary: String = "",
    val bio: String = "",
    val currentJobStartDate: LocalDate? = null,
    val availability: Availability? = null,
    val statuses: Map<String, VisaStatus> = emptyMap(),
    val citizenship: Citizenship? = null,
    val education: EducationLevel? = null,
    val dateOfBirth: LocalDate? = null,
    val gender: Gender? = null,
    val jobTypes: List<JobType>? = null,
    val shifts: SpecificShiftTime? = null,
    val keywords: List<Keyword>? = null,
    val employments: List<Employment>? = null,
    val hasNoExperience: Boolean = false,
    val resumeVisibility: Visibility = Visibility.STANDARD,
    val resume: Resume = Resume(),
    val updatedAt: Instant? = null,
) {
    /**
     * Every part defaults to empty, so Phone() stands for a profile with no phone number.
     */
    data class Phone(val code: String = "", val number: String = "", val countryCode: String = "")

    data class Availability(val text: String, val date: LocalDate?)

    data class Citizenship(val code: String, val name: String)

    /**
     * One entry per matched role. As a list, it can hold several entries with the same key.
     */
    data class Keyword(val key: String, val value: String)

    /** A past or current job; [industry] and [role] are the taxonomy names of its ids. */
    data class Employment(
        val id: String,
        val employer: String,
        val title: String,
        val location: String?,
        val industryId: String,
        val roleId: String,
        val startDate: Instant,
        val endDate: Instant?,
        val description: String?,
        val industry: String = "",
        val role: String = "",
    )

    /** The résumé the profile holds; an empty [fileName] when there is none. */
    @Parcelize
    data class Resume(val id: String = "", val fileName: String = "", val token: String = "") : Parcelable

    /**
     * The value kept per country code in statuses.
     */
    enum class VisaStatus { ELIGIBLE, REQUIRE_SPONSORSHIP, UNKNOWN }

    /**
     * A profile is STANDARD unless set otherwise.
     */
    enum class Visibility { STANDARD, HIDDEN }
}
