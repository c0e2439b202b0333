package reminder

import com.dorvodex.android.features.reminder.network.ReminderApiResponse
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The user's reminders: the last saved job and the last application that changed since they were
 * seen; deleting one marks it seen.
 */
interface ReminderService {
    /**
     * Returned as a Response, so a failing status reaches the caller as a value instead of a
     * thrown HttpException.
     */
    @GET("users/{userId}/reminders")
    suspend fun getReminders(
        @Path("userId") userId: String,
        @Query("siteId") siteId: String,
    ): Response<ReminderApiResponse>

    /**
     * Retrofit binds path parts by name, so the parameter order need not match the path.
     */
    @DELETE("users/{userId}/reminders/{id}")
    suspend fun deleteReminder(
        @Path("id") id: String,
        @Path("userId") userId: String,
        @Query("siteId") siteId: String,
    ): Response<Unit>
}
