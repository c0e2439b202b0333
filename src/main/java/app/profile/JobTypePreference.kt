/*
 * Mirrors the model JobType as a Parcelable enum, converting both ways with exhaustive whens, and
 * parcels each value by its constant name.
 */
package app.profile

import android.os.Parcel
import android.os.Parcelable
import app.profile.model.JobType

enum class JobTypePreference : Parcelable {
    PartTime, FullTime, Casual;

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<JobTypePreference> = JobTypePreferenceCreator()

        fun fromJobType(jobType: JobType) = when (jobType) {
            JobType.PartTime -> PartTime
            JobType.FullTime -> FullTime
            JobType.Casual -> Casual
        }

        fun toJobType(jobTypePreference: JobTypePreference) = when (jobTypePreference) {
            PartTime -> JobType.PartTime
            FullTime -> JobType.FullTime
            Casual -> JobType.Casual
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only the constant name is written; createFromParcel turns it back into a constant with
        // valueOf, so both sides must agree on names.
        dest.writeString(name)
    }

    class JobTypePreferenceCreator : Parcelable.Creator<JobTypePreference> {
        override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString())
        override fun newArray(size: Int): Array<JobTypePreference?> = arrayOfNulls(size)
    }
}
