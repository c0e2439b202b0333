package app.myprofile.roles

import I0.Composer
import I0.o_2
import app.options.ProfileOptions
import app.profile.WorkExperience
import app.util.DateConversions
import com.dorvodex.android.R
import java.time.Instant
import java.time.LocalDate
import java.time.Month

/**
 * Preview content that fills the profile screen with fixed sample data. It uses a 3-bit mask,
 * unlike the row lambdas, because it takes no scope parameter.
 */
internal val ProfilePreviewContent: Function2<Composer, Int, Unit> =
    { composer, i ->
        if ((i and 3) == 2 && composer.u()) {
            // Skips the body when the composer reports nothing needs redrawing.
            composer.A()
        } else {
            // The start call here and the end call at the bottom sit under the same check, so they
            // must stay paired.
            if (o_2.H()) {
                o_2.Q(
                    334819008,
                    i,
                    -1,
                    "com.dorvodex.android.features.myprofile.presentation.view.ComposableSingletons\$ProfileViewKt.lambda-4.<anonymous> (ProfileView.kt:648)"
                )
            }
            // A fixed instant keeps the preview output the same on every render.
            val updatedAt = Instant.parse("2022-12-03T10:15:30.00Z")
            val initialState = ProfileViewState.DesiredRoleSection(
                desiredRole = "Software Engineer",
                updatedAt = updatedAt
            )
            val cvData = ProfileViewState.CvSection(
                fileName = "Resume.pdf",
                isShown = true
            )
            val mylocSectionInfo = ProfileViewState.SectionInfo(
                title = R.string.publicprofile_myloc_details,
                info = R.string.publicprofile_myloc_info
            )
            val birthdayInfo = ProfileViewState.SectionHeader(
                R.string.publicprofile_personal_details,
                R.string.publicprofile_personal_edit_details,
                R.drawable.ic_edit,
                2131362295
            )
            val locationDetails = ProfileViewState.LocationSection(
                true,
                true,
                "Australia"
            )
            val profileOptions = ProfileOptions()
            val myPersonalDetails = ProfileViewState.PersonalDetailsSection(
                true,
                true,
                2131952285
            )
            val myMatchingRolesDetails = ProfileViewState.MatchingRolesSection(
                true,
                true,
                2131952196
            )
            val dateOfBirthDetails = ProfileViewState.DateOfBirthSection(
                true,
                true,
                "25 August, 1990"
            )
            val languagesDetails = ProfileViewState.LanguagesSection(
                true,
                true,
                listOf(
                    R.string.flag_id,
                    R.string.flag_mm
                )
            )
            // The first entry is current, so it has no end date; its long title exercises
            // truncation. The second entry has an end date, so the preview shows a finished job
            // too.
            val experiences = listOf(
                WorkExperience.Filled(
                    jobTitle = "Software Engineer Really Really Long Long Title that will be truncated",
                    industry = "IT",
                    matchingRole = "Software Engineer",
                    company = "JobSeeker Pty Ltd",
                    startDate = DateConversions.toInstant(
                        LocalDate.of(
                            2022,
                            Month.JULY,
                            12
                        )
                    ),
                    currentWorkingPlace = true,
                    workSummary = "hello world",
                ),
                WorkExperience.Filled(
                    jobTitle = "Android Engineer",
                    industry = "IT",
                    matchingRole = "Software Engineer",
                    company = "Northwind Holdings",
                    startDate = DateConversions.toInstant(
                        LocalDate.of(
                            2019,
                            Month.APRIL,
                            12
                        )
                    ),
                    currentWorkingPlace = false,
                    endDate = DateConversions.toInstant(
                        LocalDate.of(
                            2022,
                            Month.JUNE,
                            12
                        )
                    ),
                    workSummary = "hello world",
                ),
            )
            // Remembered no-op click handler, created once per composition
            composer.T(1346681898)
            // Reads the stored slot. Only when it holds the empty marker is a new lambda created
            // and stored, so recompositions reuse the same handler.
            var remembered = composer.g()
            if (remembered == Composer.Companion.a()) {
                remembered = {}
                composer.I(remembered)
            }
            // The slot is untyped, so the cast restores the function type that was stored.
            @Suppress("UNCHECKED_CAST")
            val onEditProfileClicked = remembered as () -> Unit
            // Closes the group opened before the slot read. It must match that open, or the slot
            // table gets out of step.
            composer.H()
            // Arguments are positional and must follow the order ProfileViewState declares. The
            // trailing 0 and 1 are passed as given with the composer.
            ProfileView(
                null,
                ProfileViewState(
                    "JD",
                    "John Doe",
                    "+1 234 567 890",
                    "San Francisco, CA",
                    myPersonalDetails,
                    myMatchingRolesDetails,
                    dateOfBirthDetails,
                    locationDetails,
                    initialState,
                    true,
                    listOf(
                        "Developer",
                        "Architect",
                        "Designer"
                    ),
                    cvData,
                    birthdayInfo,
                    mylocSectionInfo,
                    onEditProfileClicked,
                    true,
                    profileOptions,
                    true,
                    "A passionate Baker based in Kuala Lumpur, Malaysia. I have always been intrigued by the craftsmanship of baking and my journey has been a continuous quest for knowledge and growth.",
                    true,
                    false,
                    experiences,
                    languagesDetails,
                ),
                composer,
                0,
                1,
            )
            if (o_2.H()) {
                o_2.P()
            }
        }
    }
