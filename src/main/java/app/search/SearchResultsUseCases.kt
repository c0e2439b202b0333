package app.search

import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import app.jobs.UserRepository
import app.session.AppPreferences
import com.dorvodex.android.domain.mapToErrorType
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.features.quanoza.data.network.SavedAlertRequest
import com.dorvodex.android.features.quanoza.data.network.SavedAlertService
import com.dorvodex.android.ng.domain.JobSearch
import dagger.hilt.android.qualifiers.ApplicationContext
import fetch.FetchResult
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.HttpException

/**
 * Saves the search of a results page as a job alert of the signed-in user; signed out, it asks for
 * a sign-in instead. A refused save (e.g. the same search saved twice) ends in an error.
 */
class SaveSearchFromSearchResults @Inject constructor(
    @ApplicationContext private val context: Context,
    private val service: SavedAlertService,
    private val userRepository: UserRepository,
) {
    sealed class SaveSearchStatus {
        object RequiresLogin : SaveSearchStatus()

        /** [isPNPermissionRequired]: the alert can only reach the user once notifications are allowed. */
        data class Saved(val isPNPermissionRequired: Boolean) : SaveSearchStatus()
    }

    operator fun invoke(searchParams: SearchParams, searchId: String, sourcePage: String): Flow<FetchResult<SaveSearchStatus>> = flow {
        emit(FetchResult.Loading())
        val userId = userRepository.getUserId()
        if (userId == null) {
            emit(FetchResult.ContentInput(SaveSearchStatus.RequiresLogin))
            return@flow
        }
        val result = try {
            val response = service.createAlert(
                userId,
                SavedAlertRequest(
                    siteId = searchParams.siteId.ifEmpty { userRepository.getSiteId() },
                    keywords = searchParams.keywords,
                    location = searchParams.location,
                    salaryMin = searchParams.salary?.toLongOrNull(),
                    distanceKms = searchParams.distance?.toIntOrNull(),
                    workType = searchParams.workType,
                    emailEnabled = true,
                ),
            )
            if (!response.isSuccessful) throw HttpException(response)
            FetchResult.ContentInput(SaveSearchStatus.Saved(!NotificationManagerCompat.from(context).areNotificationsEnabled()))
        } catch (e: Exception) {
            FetchResult.ErrorInput(e.mapToErrorType())
        }
        emit(result)
    }
}

/**
 * Where the save-search cards go in a results page: after every [INTERVAL] jobs, while jobs follow.
 */
class SavedSearchCardIndexCalculator @Inject constructor() {
    fun calculate(jobSearch: JobSearch): List<Int> =
        if (jobSearch.isSaved) emptyList() else (INTERVAL until jobSearch.searchResultItems.size step INTERVAL).toList()

    private companion object {
        const val INTERVAL = 10
    }
}

/**
 * Whether a new search may ask for the app review: not once it was rated or dismissed twice, nor
 * in the first launch, nor again in the launch in which it was postponed.
 */
class ShouldShowAppRating @Inject constructor(
    private val userRepository: UserRepository,
    private val appPreferences: AppPreferences,
) {
    suspend operator fun invoke(): Boolean =
        !appPreferences.isReviewPromptDisabled() && userRepository.getLaunchCount() > maxOf(userRepository.getReviewPromptCount(), 1)
}

/**
 * Whether a new search may ask to allow notifications: only where the system asks for the
 * permission (Android 13 and later) and while notifications are off.
 */
class ShouldShowPNPermissionDialogUseCase @Inject constructor(@ApplicationContext private val context: Context) {
    operator fun invoke(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !NotificationManagerCompat.from(context).areNotificationsEnabled()
}
