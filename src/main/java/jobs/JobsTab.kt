/*
 * Two job-list tabs parcelled by hand: each writes its constant name and is rebuilt with valueOf.
 */
package jobs

import android.os.Parcel
import android.os.Parcelable

enum class JobsTab : Parcelable {
    SavedJobs,
    AppliedJobs;

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<JobsTab> = JobsTabCreator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    class JobsTabCreator : Parcelable.Creator<JobsTab> {
        /**
         * A null string fails at !!, and an unknown name makes valueOf throw.
         */
        override fun createFromParcel(parcel: Parcel): JobsTab = valueOf(parcel.readString()!!)
        override fun newArray(size: Int): Array<JobsTab?> = arrayOfNulls(size)
    }
}
