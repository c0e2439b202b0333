package features

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** When a person can work: at any time, or only in the given slots of the day. */
@Parcelize
data class SpecificShiftTime(val flexible: Boolean = true, val slots: List<String> = emptyList()) : Parcelable
