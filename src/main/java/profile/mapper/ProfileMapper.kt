/*
 * Converts the API's profile attributes into the app's Profile and back. Reading fills absent
 * fields with defaults (empty strings, no experience, STANDARD visibility, an empty Resume),
 * parses ISO date strings and looks up enum constants by name. Writing turns each value back into
 * a string or code. Work-history entries also get industry and role names from the supplied
 * taxonomies in the device's language, through localName. A malformed date or an unknown enum name
 * throws from parse or valueOf, and nothing here catches it.
 */
package profile.mapper

import app.model.RoleItem
import app.profile.model.EducationLevel
import app.profile.model.Gender
import app.profile.model.JobType
import com.dorvodex.android.features.myprofile.domain.model.Profile
import features.SpecificShiftTime
import geo.Coordinates
import java.time.Instant
import java.time.LocalDate
import java.util.Locale
import javax.inject.Inject
import profile.AddressDetails
import profile.repository.AddressBody
import profile.repository.EmploymentBody
import profile.repository.PhoneBody
import profile.repository.ProfileAttributes
import profile.repository.ProfileRequest
import profile.repository.ProfileResponse
import profile.repository.ResumeBody
import profile.repository.RoleBody
import profile.repository.ShiftsBody

/** Maps the API's profile to [Profile] and back. */
class ProfileMapper @Inject constructor() {

    /** [roles] name the industries and roles of the work history, in the device's language. */
    fun toProfile(response: ProfileResponse, roles: List<RoleItem>): Profile {
        val attributes = response.data.attributes
        // Coordinates are set only when both latitude and longitude are present. A citizenship
        // code such as "SG" gets its country name from Locale's displayCountry in the current
        // language, and each role pair becomes Keyword(industryId, roleId).
        return Profile(
            firstName = attributes.firstName.orEmpty(),
            lastName = attributes.lastName.orEmpty(),
            email = attributes.email.orEmpty(),
            phone = Profile.Phone(attributes.phone?.code.orEmpty(), attributes.phone?.number.orEmpty(), attributes.phone?.countryCode.orEmpty()),
            address = attributes.address.orEmpty(),
            coordinates = if (attributes.latitude != null && attributes.longitude != null) Coordinates(attributes.latitude, attributes.longitude) else null,
            addressDetails = attributes.addressDetails?.let {
                AddressDetails(it.street, it.suburb, it.state, it.postcode, it.country, it.countryCode)
            },
            summary = attributes.summary.orEmpty(),
            bio = attributes.currentJobTitle.orEmpty(),
            currentJobStartDate = attributes.currentJobStartDate?.let(LocalDate::parse),
            availability = attributes.availableFrom?.let { Profile.Availability(it, LocalDate.parse(it)) },
            statuses = attributes.rightToWork.orEmpty().mapValues { Profile.VisaStatus.valueOf(it.value) },
            citizenship = attributes.citizenship?.let { Profile.Citizenship(it, Locale("", it).displayCountry) },
            education = attributes.education?.let(EducationLevel::valueOf),
            dateOfBirth = attributes.dateOfBirth?.let(LocalDate::parse),
            gender = attributes.gender?.let(Gender::valueOf),
            jobTypes = attributes.jobTypes?.map(JobType::valueOf),
            shifts = attributes.shifts?.let { SpecificShiftTime(it.flexible, it.slots) },
            keywords = attributes.roles?.map { Profile.Keyword(it.industryId, it.roleId) },
            employments = attributes.workHistory?.map { job ->
                val industry = roles.flatMap { it.industries }.firstOrNull { it.id == job.industryId }
                // The industry is the first one with a matching id across all taxonomies, and the
                // role is looked up by id within it. An id found in none of them, or a name list
                // without entries, leaves that name empty.
                Profile.Employment(
                    id = job.id.orEmpty(),
                    employer = job.employer,
                    title = job.title,
                    location = job.location,
                    industryId = job.industryId,
                    roleId = job.roleId,
                    startDate = Instant.parse(job.startDate),
                    endDate = job.endDate?.let(Instant::parse),
                    description = job.description,
                    industry = industry?.names?.let(::localName).orEmpty(),
                    role = industry?.roles?.firstOrNull { it.id == job.roleId }?.names?.let(::localName).orEmpty(),
                )
            },
            hasNoExperience = attributes.noExperience ?: false,
            resumeVisibility = attributes.resumeVisibility?.let(Profile.Visibility::valueOf) ?: Profile.Visibility.STANDARD,
            resume = attributes.resume?.let { Profile.Resume(it.id, it.fileName, it.id) } ?: Profile.Resume(),
            updatedAt = attributes.updatedAt?.let(Instant::parse),
        )
    }

    /**
     * Writes back a subset of what toProfile reads. Industry and role names, the availability's
     * first part, the citizenship's name and updatedAt are not sent. LocalDate writes as
     * 2021-08-12, and Instant as 2021-08-12T00:00:00Z.
     */
    fun toUpdateRequest(profile: Profile): ProfileRequest = ProfileRequest(
        ProfileAttributes(
            firstName = profile.firstName,
            lastName = profile.lastName,
            email = profile.email,
            phone = PhoneBody(profile.phone.code, profile.phone.number, profile.phone.countryCode),
            address = profile.address,
            latitude = profile.coordinates?.latitude,
            longitude = profile.coordinates?.longitude,
            addressDetails = profile.addressDetails?.let {
                AddressBody(it.street, it.suburb, it.state, it.postcode, it.country, it.countryCode)
            },
            summary = profile.summary,
            currentJobTitle = profile.bio,
            currentJobStartDate = profile.currentJobStartDate?.toString(),
            availableFrom = profile.availability?.date?.toString(),
            rightToWork = profile.statuses.mapValues { it.value.name },
            citizenship = profile.citizenship?.code,
            education = profile.education?.name,
            dateOfBirth = profile.dateOfBirth?.toString(),
            gender = profile.gender?.name,
            jobTypes = profile.jobTypes?.map { it.name },
            shifts = profile.shifts?.let { ShiftsBody(it.flexible, it.slots) },
            roles = profile.keywords?.map { RoleBody(it.key, it.value) },
            workHistory = profile.employments?.map {
                // An empty employment id is sent as null, not as an empty string.
                EmploymentBody(
                    it.id.ifEmpty { null }, it.employer, it.title, it.location, it.industryId, it.roleId,
                    it.startDate.toString(), it.endDate?.toString(), it.description,
                )
            },
            noExperience = profile.hasNoExperience,
            resumeVisibility = profile.resumeVisibility.name,
            resume = profile.resume.id.takeIf { it.isNotEmpty() }?.let { ResumeBody(it, profile.resume.fileName) },
        )
    )

    /**
     * Picks a name in this order: exact locale, then the same language, then the first entry. With
     * device en-GB and names fr-FR and en-AU it returns the en-AU name; with an empty list it
     * returns null.
     */
    private fun localName(names: List<RoleItem.Name>): String? {
        // Read on every call, so a change of device locale shows on the next mapping.
        val locale = Locale.getDefault()
        return (names.firstOrNull { it.locale == locale } ?: names.firstOrNull { it.locale.language == locale.language }
            ?: names.firstOrNull())?.name
    }
}
