package app.myprofile.shifts

import com.dorvodex.android.R

/** When the user can work: at any time ([flexible]), or in the chosen [slots] of the day. */
data class ShiftAvailabilityViewState(
    val flexible: Boolean = true,
    val slots: List<String> = emptyList(),
    val onSlotChange: (String) -> Unit,
    val onFlexibleChange: (Boolean) -> Unit,
) {
    /**
     * The slot list opens only when the user is not flexible, since being flexible already covers
     * every slot.
     */
    val isExpanded: Boolean get() = !flexible

    companion object {
        /**
         * This fixes the slot order; the form filters chosen slots through it, so they always come
         * back in this order.
         */
        val SLOTS = listOf("morning", "afternoon", "evening", "night")

        /**
         * Any name other than the first three gets the night label rather than failing.
         */
        fun labelRes(slot: String): Int = when (slot) {
            "morning" -> R.string.profile_shift_morning
            "afternoon" -> R.string.profile_shift_afternoon
            "evening" -> R.string.profile_shift_evening
            else -> R.string.profile_shift_night
        }
    }
}
