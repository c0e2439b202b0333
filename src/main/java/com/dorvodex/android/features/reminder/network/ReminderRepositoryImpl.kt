/*
 * Caches the current user's save and apply reminders in memory and publishes changes to observers.
 * loadReminders calls the reminder service only while the cache is empty. clearReminders empties
 * the cache, and deleteReminder removes an entry remotely and then locally. Only clearing and
 * deleting emit to reminders, while loading just returns the list.
 */
package com.dorvodex.android.features.reminder.network

import reminder.ReminderRepository
import reminder.ReminderService

import kotlinx.coroutines.channels.BufferOverflow

import app.session.AppPreferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

import dispatchers.AppDispatchers

import com.dorvodex.android.features.common.data.network.executeApiCall
import com.dorvodex.android.features.common.data.network.executeNoContentApiCall

import jobs.ReminderAction
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReminderRepositoryImpl @Inject constructor(
    private val appPreferences: AppPreferences,
    private val reminderService: ReminderService,
    private val dispatchers: AppDispatchers,
) : ReminderRepository {

    /**
     * Replay is zero, and the extra slot with DROP_OLDEST makes tryEmit always succeed, but only
     * collectors subscribed at emit time receive the list.
     */
    private val sharedReminders = MutableSharedFlow<List<ReminderAction>>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    override val reminders: Flow<List<ReminderAction>> = sharedReminders

    /**
     * An empty list means not loaded, so after a clear, or after both entries are deleted, the
     * next load fetches again.
     */
    private var cachedReminders = emptyList<ReminderAction>()

    private suspend fun deleteReminderRemotely(siteId: String, userId: String, id: String) {
        executeNoContentApiCall(
            dispatcher = dispatchers.io,
            call = {
                reminderService.deleteReminder(id = id, userId = userId, siteId = siteId)
            }
        )
    }

    override suspend fun loadReminders(): List<ReminderAction> {
        if (cachedReminders.isNotEmpty()) {
            return cachedReminders
        } else {

            val userId = appPreferences.getUserInfo().userId
            val siteId = appPreferences.getSiteId()
            val response: ReminderApiResponse = executeApiCall(
                dispatcher = dispatchers.io,
                call = {
                    reminderService.getReminders(userId = userId, siteId = siteId)
                }
            )

            // Example: lastId "s1" and lastAppliedJobId "a1" give [SaveReminder(s1),
            // ApplyReminder(a1)], both stamped with the request's user and site ids.
            cachedReminders = listOf(
                ReminderAction.SaveReminder(id = response.meta.lastId, userId = userId, siteId = siteId),
                ReminderAction.ApplyReminder(id = response.meta.lastAppliedJobId, userId = userId, siteId = siteId),
            )

            return cachedReminders
        }
    }

    override fun clearReminders() {
        cachedReminders = emptyList()
        sharedReminders.tryEmit(cachedReminders)
    }

    override suspend fun deleteReminder(reminder: ReminderAction) {
        // An empty id has nothing to delete, so both the remote call and the cache update are
        // skipped.
        if (reminder.id.isEmpty()) {
            return
        }

        deleteReminderRemotely(
            siteId = reminder.siteId,
            userId = reminder.userId,
            id = reminder.id
        )

        // Runs only after the remote call returns and drops every entry with that id, so deleting
        // s1 leaves [ApplyReminder(a1)].
        cachedReminders = cachedReminders.filterNot { it.id == reminder.id }
        sharedReminders.tryEmit(cachedReminders)
    }
}
