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
    fun toMatchedJob(response: ProfileResponse, roles: List<RoleItem>): Profile {
        val a = response.data.attributes
        return Profile(
            firstName = a.firstName.orEmpty(),
            lastName = a.lastName.orEmpty(),
            email = a.email.orEmpty(),
            phone = Profile.Phone(a.phone?.code.orEmpty(), a.phone?.number.orEmpty(), a.phone?.countryCode.orEmpty()),
            address = a.address.orEmpty(),
            coordinates = if (a.latitude != null && a.longitude != null) Coordinates(a.latitude, a.longitude) else null,
            addressDetails = a.addressDetails?.let {
                AddressDetails(it.street, it.suburb, it.state, it.postcode, it.country, it.countryCode)
            },
            summary = a.summary.orEmpty(),
            bio = a.currentJobTitle.orEmpty(),
            currentJobStartDate = a.currentJobStartDate?.let(LocalDate::parse),
            availability = a.availableFrom?.let { Profile.Availability(it, LocalDate.parse(it)) },
            statuses = a.rightToWork.orEmpty().mapValues { Profile.VisaStatus.valueOf(it.value) },
            citizenship = a.citizenship?.let { Profile.Citizenship(it, Locale("", it).displayCountry) },
            education = a.education?.let(EducationLevel::valueOf),
            dateOfBirth = a.dateOfBirth?.let(LocalDate::parse),
            gender = a.gender?.let(Gender::valueOf),
            jobTypes = a.jobTypes?.map(JobType::valueOf),
            shifts = a.shifts?.let { SpecificShiftTime(it.flexible, it.slots) },
            keywords = a.roles?.map { Profile.Keyword(it.industryId, it.roleId) },
            employments = a.workHistory?.map { job ->
                val industry = roles.flatMap { it.industries }.firstOrNull { it.id == job.industryId }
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
            hasNoExperience = a.noExperience ?: false,
            resumeVisibility = a.resumeVisibility?.let(Profile.Visibility::valueOf) ?: Profile.Visibility.STANDARD,
            resume = a.resume?.let { Profile.Resume(it.id, it.fileName, it.id) } ?: Profile.Resume(),
            updatedAt = a.updatedAt?.let(Instant::parse),
        )
    }

    fun toUpdateRequest(job: Profile): ProfileRequest = ProfileRequest(
        ProfileAttributes(
            firstName = job.firstName,
            lastName = job.lastName,
            email = job.email,
            phone = PhoneBody(job.phone.code, job.phone.number, job.phone.countryCode),
            address = job.address,
            latitude = job.coordinates?.latitude,
            longitude = job.coordinates?.longitude,
            addressDetails = job.addressDetails?.let {
                AddressBody(it.street, it.suburb, it.state, it.postcode, it.country, it.countryCode)
            },
            summary = job.summary,
            currentJobTitle = job.bio,
            currentJobStartDate = job.currentJobStartDate?.toString(),
            availableFrom = job.availability?.date?.toString(),
            rightToWork = job.statuses.mapValues { it.value.name },
            citizenship = job.citizenship?.code,
            education = job.education?.name,
            dateOfBirth = job.dateOfBirth?.toString(),
            gender = job.gender?.name,
            jobTypes = job.jobTypes?.map { it.name },
            shifts = job.shifts?.let { ShiftsBody(it.flexible, it.slots) },
            roles = job.keywords?.map { RoleBody(it.key, it.value) },
            workHistory = job.employments?.map {
                EmploymentBody(
                    it.id.ifEmpty { null }, it.employer, it.title, it.location, it.industryId, it.roleId,
                    it.startDate.toString(), it.endDate?.toString(), it.description,
                )
            },
            noExperience = job.hasNoExperience,
            resumeVisibility = job.resumeVisibility.name,
            resume = job.resume.id.takeIf { it.isNotEmpty() }?.let { ResumeBody(it, job.resume.fileName) },
        )
    )

    private fun localName(names: List<RoleItem.Name>): String? {
        val locale = Locale.getDefault()
        return (names.firstOrNull { it.locale == locale } ?: names.firstOrNull { it.locale.language == locale.language }
            ?: names.firstOrNull())?.name
    }
}
