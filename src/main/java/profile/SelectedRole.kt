package profile

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A role the user picked, with the industry it was picked under.
 */
@Parcelize
data class SelectedRole(val roleId: String, val industryId: String) : Parcelable
