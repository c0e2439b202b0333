/*
 * Gson model of the reminders response, whose meta block supplies the ids the repository turns
 * into save and apply reminders.
 */
package com.dorvodex.android.features.reminder.network

import com.google.gson.annotations.SerializedName

data class ReminderApiResponse(
    @SerializedName("meta")
    val meta: Meta,
) {
    data class Meta(
        @SerializedName("count")
        val count: Int,
        @SerializedName("lastId")
        val lastId: String,
        @SerializedName("lastAppliedJobId")
        val lastAppliedJobId: String,
    )
}
