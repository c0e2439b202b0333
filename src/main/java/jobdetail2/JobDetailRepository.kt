package jobdetail2

import com.dorvodex.android.features.jobdetail.data.network.JobDetailService
import com.dorvodex.android.features.jobdetail.data.network.mapper.ApiJobDetailMapper
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobDetail
import jobdetailsource.JobDetailSource
import kotlinx.coroutines.withContext
import dispatchers.AppDispatchers
import store.JobContentStore
import store.UserParamStore
import javax.inject.Inject

class JobDetailRepository @Inject constructor(
    private val jobDetailService: JobDetailService,
    private val mapper: ApiJobDetailMapper,
    private val dispatcher: AppDispatchers,
    private val jobContentStore: JobContentStore,
    private val userParamStore: UserParamStore
) : JobDetailSource {

    // A stored job counts as a full detail only when it already has a description
    private fun findCachedJobDetail(
        jobId: String
    ): JobDetail? {
        val jobContent = jobContentStore.get(jobId)
        jobContent ?: return null

        // A missing description means only partial content is stored, so fall through to the
        // network.
        val containsDetailed = jobContent.description.isNullOrEmpty().not()
        if (!containsDetailed) {
            return null
        }

        // Without stored user params a Job can't be built, so this is treated as a cache miss too.
        val userParam = userParamStore.get(jobId).takeIf { userParamStore.hasStoredState(jobId) } ?: return null
        val job = Job(jobContent, userParam)

        return JobDetail(
            job = job,
            expiresAt = jobContent.fetchedAt
        )
    }

    override suspend fun fetchJobDetail(
        jobId: String,
        siteId: String,
        userId: String,
        locale: String,
        isFromSearch: Boolean
    ): JobDetail {
        // Serve the cached detail before asking the network
        findCachedJobDetail(jobId = jobId)?.let { return it }

        return withContext(dispatcher.io) {
            val apiJobDetail = jobDetailService.getJobDetail(
                jobId = jobId,
                userId = userId,
                siteId = siteId,
                locale = locale
            )

            // Both saves must happen before the read below, because the mapper takes user params
            // from the store rather than from the response.
            jobContentStore.save(apiJobDetail, isFromSearch)
            userParamStore.save(apiJobDetail)

            // This relies on save having stored params under this jobId. If it didn't, get gives
            // the defaults of a job the user did nothing with.
            val cachedUserParam = userParamStore.get(jobId)

            mapper.mapToDomain(
                apiEntity = apiJobDetail,
                userJobParam = cachedUserParam,
                tokenId = siteId
            )
        }
    }
}
