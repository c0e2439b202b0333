package profile

import android.os.Parcelable
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.parcelize.Parcelize

/** The parts of an address a place lookup gives. */
@Parcelize
data class AddressDetails(
    val street: String?,
    val suburb: String?,
    val state: String?,
    val postcode: String?,
    val country: String?,
    val countryCode: String?,
) : Parcelable

/** An entry of the profile's work history. */
sealed class ProfileItem : Parcelable {
    /**
     * Parcelize goes on each subclass, and the sealed parent only declares Parcelable, so an entry
     * is parcelled as its own type. Start and end dates are Instants, which carry no time zone.
     */
    @Parcelize
    data class WorkExperience(
        val companyName: String,
        val industryId: String,
        val roleId: String,
        val jobTitle: String,
        val startDate: Instant,
        val isCurrentJob: Boolean,
        val endDate: Instant?,
        val description: String?,
        val id: String = "",
    ) : ProfileItem()
}

/** The work history the form holds; [hasNoExperience] when the user is looking for a first job. */
@Parcelize
data class WorkHistory(
    val entries: List<ProfileItem.WorkExperience> = emptyList(),
    val hasNoExperience: Boolean = false,
) : Parcelable

/** A copy of the list that later changes to the source do not reach. */
fun <T> List<T>.asStableList(): List<T> = toList()

/** The format the profile shows dates in, such as 12 Aug 2021. */
fun profileDateFormatter(): DateTimeFormatter = DateTimeFormatter.ofPattern("d MMM yyyy", Locale.getDefault())
