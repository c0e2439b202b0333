package app.myprofile.roles

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.profile.ProfileEmployment
import app.util.DateConversions
import com.dorvodex.android.R
import java.time.Instant
import java.time.LocalDate
import java.time.Month

/**
 * Preview content that fills the profile screen with fixed sample data.
 */
internal val ProfilePreviewContent: @Composable () -> Unit = {
    // A fixed instant keeps the preview output the same on every render.
    val updatedAt = Instant.parse("2022-12-03T10:15:30.00Z")
    // The first entry is current, so it has no end date; its long title exercises truncation. The
    // second entry has an end date, so the preview shows a finished job too.
    val experiences = listOf(
        ProfileEmployment.Entry(
            company = "JobSeeker Pty Ltd",
            title = "Software Engineer Really Really Long Long Title that will be truncated",
            location = "IT",
            id = "1",
            startDate = DateConversions.toInstant(LocalDate.of(2022, Month.JULY, 12)),
            isCurrent = true,
            endDate = null,
            description = "hello world",
        ),
        ProfileEmployment.Entry(
            company = "Northwind Holdings",
            title = "Android Engineer",
            location = "IT",
            id = "2",
            startDate = DateConversions.toInstant(LocalDate.of(2019, Month.APRIL, 12)),
            isCurrent = false,
            endDate = DateConversions.toInstant(LocalDate.of(2022, Month.JUNE, 12)),
            description = "hello world",
        ),
    )
    // Remembered no-op click handler, created once per composition
    val onEditProfileClicked = remember { {} }
    ProfileView(
        ProfileViewState.Content(
            ProfileContent(
                name = "John Doe",
                nameInitials = "JD",
                phoneNumber = "+1 234 567 890",
                email = ProfileContent.Email("john.doe@mail.example", true),
                bio = "A passionate Baker based in Kuala Lumpur, Malaysia. I have always been intrigued by the craftsmanship of baking and my journey has been a continuous quest for knowledge and growth.",
                viewProfileButtonText = ProfileContent.ResumeText(R.string.your_resume, R.string.view_resume),
                onViewProfileClicked = onEditProfileClicked,
                visa = ProfileContent.Visa(
                    R.string.country_au, R.string.profile_visa_comment_eligible, R.drawable.ic_circled_tick_mark,
                    R.color.geometric_green,
                ),
                availability = ProfileContent.Availability("Now", updatedAt),
                desiredShifts = listOf(R.string.profile_shift_any_time),
                showDesiredShifts = true,
                highestEducation = ProfileContent.Education(true, true, R.string.profile_form_highest_education_bachelor),
                showHighestEducation = true,
                dobInfo = ProfileContent.DateOfBirth(true, true, "25 August, 1990"),
                keywords = "Software Engineer",
                myIndustries = listOf("Developer", "Architect", "Designer"),
                showIndustries = true,
                showDesiredJobRoles = true,
                showEmploymentMessage = false,
                employmentHistoryEntries = experiences,
                genderInfo = ProfileContent.Gender(false, true, R.string.profile_form_gender_female),
                citizenshipInfo = ProfileContent.Citizenship(false, true, "Australia"),
                jobTypeInfo = ProfileContent.JobType(false, true, listOf(R.string.profile_form_job_type_full_time)),
            )
        ),
        onEditProfile = onEditProfileClicked,
        onEditRoles = onEditProfileClicked,
    )
}
