package com.dorvodex.android.features.reminder.network

import hc.c_2

/**
 * Reminder metadata; lastId and lastAppliedJobId become the ids of the two cached reminders.
 */
data class ReminderApiResponse(
    @c_2("meta")
    val meta: Meta,
) {
    data class Meta(
        @c_2("count")
        val count: Int,
        @c_2("lastId")
        val lastId: String,
        @c_2("lastAppliedJobId")
        val lastAppliedJobId: String,
    )
}
