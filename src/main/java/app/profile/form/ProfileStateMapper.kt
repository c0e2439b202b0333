package app.profile.form

import app.myprofile.roles.ProfileContent
import app.myprofile.roles.ProfileViewState
import app.profile.FilteredIndustries as FilteredIndustryList
import app.profile.NewFieldInfo
import app.profile.ProfileEmployment
import app.profile.ProfileUtils
import app.profile.model.EducationLevel
import app.profile.model.Gender
import com.dorvodex.android.features.myprofile.domain.model.Profile
import app.jobs.UserRepository
import app.profile.deepen.DeepenProfileFeatures
import app.profile.deepen.FieldType
import fetch.FetchResult
import app.time.DateUtils
import app.util.ListUtils
import com.dorvodex.android.R
import com.dorvodex.android.domain.UnrecoverableError
import com.dorvodex.android.domain.mapToErrorType
import com.dorvodex.android.ng.domain.Country
import java.time.ZoneId
import javax.inject.Inject

class ProfileStateMapper @Inject constructor(
    private val userRepository: UserRepository,
    private val shiftsMapper: ShiftsMapper,
    private val deepenProfileEnabledFeatures: DeepenProfileFeatures,
    private val profileResourceProvider: ProfileResourceProvider,
) {

    /**
     * Filters a list of `Keyword` objects from matchKeywords, matching them against a `FilteredIndustryList`,
     * and returns a list of filtered role names.
     *
     * This function groups the `matchKeywords` by their `key` and maps them to sets of their `value`.
     * It then uses this information to filter the industries and roles from the `filteredIndustryList`,
     * and finally maps the filtered roles to their `roleName` values.
     *
     * @param matchKeywords The list of `Keyword` objects to filter by. Can be null.
     * @param filteredIndustryList The `FilteredIndustryList` object to filter against. Can be null.
     * @return A list of strings representing the filtered role names. Returns an empty list if either `matchKeywords` or `filteredIndustryList` is null.
     */
    private fun filterByMatchingKeys(
        matchKeywords: List<Profile.Keyword>?,
        filteredIndustryList: FilteredIndustryList?,
    ): List<String> {
        // If either input is null, no roles are shown, even when the other has entries.
        if (matchKeywords == null || filteredIndustryList == null) return emptyList()

        // Group the MatchKeyword list by key
        val groupedByMatchKeyWords = matchKeywords.groupBy { it.key }

        // Convert the grouped keyword to a map of keyword id to list of keyword values
        val keywordsFilter = groupedByMatchKeyWords.mapValues { entry ->
            entry.value.map { it.value }.toSet()
        }

        // Output follows the order of industries and roles in filteredIndustryList, not the
        // keyword order, and repeated keyword pairs collapse because the values are held in sets.
        val roles = filteredIndustryList.industries
            .filter { industry -> keywordsFilter.containsKey(industry.id) }
            .flatMap {  industry ->
                industry.roles.filter {
                    // A role is kept only when its id appears under its own industry's key, so a
                    // role id listed under a different industry's key does not match.
                    keywordsFilter[industry.id]?.contains(it.id) == true
                }
            }

        // Only names are returned, so two roles with the same name both appear.
        return roles.map { it.displayName }
    }


    /**
     * Returns a list of [ProfileEmployment.Entry] by converting a list of [Profile.Employment] objects.
     *
     * This function maps the properties of each [Profile.Employment] object to
     * the corresponding properties of a [ProfileEmployment.Entry]
     * before converting the entire list using [ProfileUtils.toEntries].
     * An employment without an end date is marked as current.
     *
     * @param list The list of [Profile.Employment] objects to be converted.
     * @return A list of [ProfileEmployment.Entry] objects.
     */
    private fun mapEmployments(list: List<Profile.Employment>)
    : List<ProfileEmployment.Entry> {
        // An entry is marked current exactly when it has no end date, and the mapped list is then
        // passed through ProfileUtils.toEntries.
        return list.map { employment ->
            ProfileEmployment.Entry(
                company = employment.employer,
                title = employment.title,
                location = employment.location,
                id = employment.id,
                startDate = employment.startDate,
                isCurrent = employment.endDate == null,
                endDate = employment.endDate,
                description = employment.description
            )
        }.let { ProfileUtils.toEntries(it) }

    }

    /**
     * Returns a [ProfileContent.Visa] object based on the given visa status and country code.
     *
     * The function maps different [Profile.VisaStatus] values to corresponding [ProfileContent.Visa] objects,
     * each with specific string res, drawable resource IDs and a dropdow indicator boolean.
     *
     * @param countryCode The country code associated with the visa status.
     * @param status The [Profile.VisaStatus] representing the visa status.
     * @return A [ProfileContent.Visa] object representing the visa information.
     */
    private fun toVisaStatus(countryCode: String, status: Profile.VisaStatus): ProfileContent.Visa {
        // An unrecognised country code leaves nameRes null, and each Visa variant still receives
        // it.
        val nameRes = Country.Manager.forCountryCode(countryCode)?.nameRes
        return when (status) {
            Profile.VisaStatus.ELIGIBLE -> ProfileContent.Visa(
                nameRes,
                R.string.profile_visa_comment_eligible,
                R.drawable.ic_circled_tick_mark,
                R.color.geometric_green
            )

            Profile.VisaStatus.REQUIRE_SPONSORSHIP -> ProfileContent.Visa(
                nameRes,
                R.string.profile_visa_comment_sponsorship,
                R.drawable.ic_circled_round_arrow,
                R.color.geometric_orange
            )

            // UNKNOWN is the only status that turns on the dropdown indicator.
            Profile.VisaStatus.UNKNOWN -> ProfileContent.Visa(
                nameRes,
                R.string.profile_visa_comment_unknown,
                R.drawable.ic_circled_cross,
                R.color.geometric_red,
                dropDown = true
            )
        }
    }

    /**
     * Maps a [FetchResult<Profile?>] object to a [ProfileViewState].
     *
     * A loading result becomes [ProfileViewState.Loading]. A result with a profile is mapped
     * to a [ProfileContent] object using the [mapProfile] function and wrapped in [ProfileViewState.Content];
     * a result without a profile becomes an unrecoverable [ProfileViewState.Error].
     * An error result becomes a [ProfileViewState.Error] with the provided [onErrorRetryClicked] function.
     *
     * @param resource The FetchResult to be mapped.
     * @param onViewResumeClicked A function to be executed when the view resume button is clicked.
     * @param onErrorRetryClicked A function that be executed when the error retry button is clicked.
     * @param filteredIndustryList The `FilteredIndustryList` object to filter industries by. Can be null.
     * @param newFields The new fields information to be mapped.
     * @return A ProfileViewState representing the mapped state.
     */
    fun mapResource(
        resource: FetchResult<Profile?>,
        onViewResumeClicked: (Profile.Resume) -> Unit,
        onErrorRetryClicked: () -> Unit,
        filteredIndustryList: FilteredIndustryList?,
        newFields: List<NewFieldInfo>,
    ): ProfileViewState {
        return when (resource) {
            is FetchResult.Loading -> ProfileViewState.Loading
            is FetchResult.ContentInput -> {
                val profile = resource.data
                if (profile != null) {
                    // The explicit return leaves the when with the content state, and the same
                    // happens in the else branch.
                    return ProfileViewState.Content(mapProfile(profile, onViewResumeClicked, filteredIndustryList = filteredIndustryList, newFields = newFields))
                } else {
                    // this _shouldn't_ happen
                    return ProfileViewState.Error(UnrecoverableError(message = "User has no profile, cannot render view", msgId = R.string.error_generic)) { }

                }
            }
            is FetchResult.ErrorInput -> ProfileViewState.Error(resource.error.mapToErrorType(), onErrorRetryClicked)
        }
    }

    /**
     * Maps a [Profile] object to a [ProfileContent] object, handling potential null values and formatting data for display.
     *
     * This function takes a [data] object, a callback function for handling the "view resume" button click,
     * and an optional country code. It then maps the relevant data from the `data` object to the corresponding
     * fields in the `ProfileContent` object.
     *
     * The function handles various data types, including null checks, date conversions, and mapping visibility settings to
     * specific string res and drawable resource IDs. It also filters and maps keywords, job types, and other properties
     * to their corresponding data class representations.
     *
     * @param data The Profile object to be mapped.
     * @param onViewResumeClicked A function to be executed with the résumé when the "view resume" button is clicked.
     * @param countryCode The country code to use for certain mappings. Defaults to the user's country from the user profile.
     * @param filteredIndustryList The `FilteredIndustryList` object to filter industries by. Can be null.
     * @param newFields additional information about a list of fields
     * @return A ProfileContent object representing the mapped data.
     */
    fun mapProfile(
        data: Profile,
        onViewResumeClicked: (Profile.Resume) -> Unit,
        countryCode: String = userRepository.getCountry().code,
        filteredIndustryList: FilteredIndustryList?,
        newFields: List<NewFieldInfo>,
    ): ProfileContent {
        // A country with no entry in statuses is treated as UNKNOWN, which gives the red cross and
        // the dropdown.
        val status = data.statuses[countryCode] ?: Profile.VisaStatus.UNKNOWN
        val name = "${data.firstName} ${data.lastName}"
        // Empty first or last names add no character, so "Ann" with an empty last name gives "A",
        // and two empty names give an empty string.
        val nameInitial = listOfNotNull(data.firstName.firstOrNull(),
            data.lastName.firstOrNull()).joinToString("")
        // Code and number are joined with no separator, so code "61" and number "400111222" give
        // "+61400111222".
        val phone = "+${data.phone.code}${data.phone.number}"
        val bio = data.summary
        val availability = data.availability?.let { availability ->
            ProfileContent.Availability(
                availability.text,
                availability.date?.atStartOfDay(ZoneId.systemDefault())?.toInstant()
            )
        }
        val email = data.email
        val isEmailVisible: Boolean = deepenProfileEnabledFeatures.isEmailVisible()
        val emailInfo = ProfileContent.Email(email, isEmailVisible)
        val visa = toVisaStatus(countryCode, status)
        val viewProfileButtonText = when (data.resumeVisibility) {
            Profile.Visibility.STANDARD -> ProfileContent.ResumeText(R.string.your_resume, R.string.view_resume)
            // A hidden resume shows the create-profile and attachment texts instead of the
            // view-resume pair.
            Profile.Visibility.HIDDEN -> ProfileContent.ResumeText(R.string.create_profile, R.string.resume_attachment)
        }
        val showDesiredShifts = deepenProfileEnabledFeatures.showDesiredShifts()
        val shifts = shiftsMapper.map(data.shifts)
        val showHighestEducation = deepenProfileEnabledFeatures.showHighestEducation()
        val keywords = data.bio
        val myIndustries = filterByMatchingKeys(
            matchKeywords = data.keywords, filteredIndustryList = filteredIndustryList
        )
        val showIndustries = deepenProfileEnabledFeatures.showIndustries()
        val showDesiredJobRoles = deepenProfileEnabledFeatures.showDesiredJobRoles()
        // Only an empty list shows the message. A null employments list shows neither the message
        // nor entries.
        val showEmploymentMessage = data.employments?.isEmpty() == true
        // A null employments list maps to no entries rather than failing.
        val employmentHistoryEntries = data.employments?.let { mapEmployments(it) } ?: emptyList()
        val showLanguages = deepenProfileEnabledFeatures.showLanguages()
        // Without an update time the date of birth section gets an empty string rather than null.
        val lastUpdated = data.updatedAt?.let { DateUtils.format(it, ProfileUtils.zone()) } ?: ""
        // Only the first NewFieldInfo for DOB counts, and the field is not new when none is
        // listed. The same rule applies to the other new-field flags.
        val isDobNewField = ListUtils.firstOrDefault(newFields.filter { it.field == FieldType.DOB }.map { it.isNew }, false)
        val profileContentDob = ProfileContent.DateOfBirth(
            isDobNewField,
            showLanguages,
            lastUpdated
        )
        val isCitizenshipNewField = ListUtils.firstOrDefault(newFields.filter { it.field == FieldType.CITIZENSHIP }.map { it.isNew }, false)
        val showCitizenship = deepenProfileEnabledFeatures.showCitizenship()
        // A missing citizenship is shown as an empty name.
        val citizenship = data.citizenship?.name ?: ""
        val profileContentCitizenship = ProfileContent.Citizenship(
            isCitizenshipNewField,
            showCitizenship,
            citizenship
        )
        // Education None hides the value even when the feature is on. A null education is not
        // equal to None, so the flag then depends on the feature alone while the resource stays
        // null.
        val showHighestEducationActualValue = deepenProfileEnabledFeatures.showEducationLevel() && data.education!=EducationLevel.None
        val highestEducationActualValue = data.education?.let { profileResourceProvider.getEducationRes(
            it
        ) }
        val isHighestEducationNewField = ListUtils.firstOrDefault(newFields.filter { it.field == FieldType.HIGHEST_EDUCATION }.map { it.isNew }, false)
        val showHighestEducationObject = ProfileContent.Education(
            isHighestEducationNewField,
            showHighestEducationActualValue,
            highestEducationActualValue
        )
        // Gender Other is never shown. A null gender leaves the flag to the feature and the
        // resource null.
        val showGenderActualValue = deepenProfileEnabledFeatures.showGender() && data.gender != Gender.Other
        val genderActualValue = data.gender?.let { profileResourceProvider.getGenderRes(it) }
        val isGenderNewField = ListUtils.firstOrDefault(newFields.filter { it.field == FieldType.GENDER }.map { it.isNew }, false)
        val showGenderObject = ProfileContent.Gender(
            isGenderNewField,
            showGenderActualValue,
            genderActualValue
            )
        val showJobTypeActualValue = deepenProfileEnabledFeatures.showJobTypes()
        // Missing job types give an empty list, so the section can be shown with nothing in it.
        val  jobTypeList = data.jobTypes?.map { profileResourceProvider.getJobTypeRes(it) } ?: emptyList()
        val isJobTypeNewField = ListUtils.firstOrDefault(newFields.filter { it.field == FieldType.JOB_TYPE }.map { it.isNew }, false)
        val showJobTypeObject = ProfileContent.JobType(
            isJobTypeNewField,
            showJobTypeActualValue,
            jobTypeList
        )
        return ProfileContent(
            name = name, nameInitials = nameInitial, phoneNumber = phone,
            email = emailInfo, bio = bio, viewProfileButtonText = viewProfileButtonText,
            onViewProfileClicked = { onViewResumeClicked(data.resume) },
            visa = visa, availability = availability,
            desiredShifts = shifts, showDesiredShifts = showDesiredShifts,
            highestEducation = showHighestEducationObject, showHighestEducation = showHighestEducation,
            dobInfo = profileContentDob,
            keywords = keywords,
            myIndustries = myIndustries, showIndustries = showIndustries,
            showDesiredJobRoles = showDesiredJobRoles, showEmploymentMessage = showEmploymentMessage,
            employmentHistoryEntries = employmentHistoryEntries,
            genderInfo = showGenderObject,
            citizenshipInfo = profileContentCitizenship,
            jobTypeInfo = showJobTypeObject)
    }
}
