package store

import com.dorvodex.android.features.search.data.network.JobSearchResponseBody
import com.dorvodex.android.network.models.JobDetailResponse
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import job.UserParam
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * What the user did with each job (saved, applied...), kept in memory by job id for the process.
 * A job with nothing stored has the params of a job the user did nothing with. Every stored
 * change is sent to the observers, one user param at a time.
 */
@Singleton
class UserParamStore @Inject constructor() {

    private val params = ConcurrentHashMap<String, UserParam>()
    /**
     * Unlimited extra buffer, so tryEmit never fails for a slow collector; with no collector at
     * all a change is lost, as nothing is replayed.
     */
    private val changes = MutableSharedFlow<UserParam>(extraBufferCapacity = Channel.UNLIMITED)

    /**
     * The params changed since collection began; no past value is replayed.
     */
    val userParams: Flow<UserParam> = changes.asSharedFlow()

    /**
     * A search result carries no user state: jobs seen for the first time get the params of a job
     * the user did nothing with, and what is stored for the others is kept.
     */
    fun update(response: JobSearchResponseBody) {
        // putIfAbsent, so a search never wipes a saved or applied flag learned from a detail;
        // nothing is sent to the observers here.
        response.data.forEach { datum ->
            params.putIfAbsent(datum.id, UserParam(jobId = datum.id))
        }
    }

    /**
     * A job's detail carries what the signed-in user did with it; without it the job is stored as
     * one the user did nothing with.
     */
    fun save(response: JobDetailResponse) {
        val param = response.meta.userParam
        // A missing user param or flag counts as false, so a detail without one clears the stored
        // state and tells the observers.
        update(UserParam(response.data.id, isApplied = param?.isApplied == true, isSaved = param?.isSaved == true))
    }

    /**
     * Stores what the user did with a job and tells the observers.
     */
    fun update(userParam: UserParam) {
        params[userParam.jobId] = userParam
        // Stored before it is emitted, so a collector that calls get() sees the new value.
        changes.tryEmit(userParam)
    }

    /**
     * Never null: an unknown job reads as untouched. Use [hasStoredState] to tell the two apart.
     */
    fun get(jobId: String): UserParam = params[jobId] ?: UserParam(jobId = jobId)

    fun hasStoredState(jobId: String): Boolean = params.containsKey(jobId)

    fun isApplied(jobId: String): Boolean = get(jobId).isApplied
}
