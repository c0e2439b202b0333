/*
 * Converts a job detail network response into the domain JobDetail. The job's fields are copied
 * from the response's data attributes and links, with missing text becoming empty strings and
 * missing flags becoming false. Related searches come from the response metadata, but only when a
 * token id is given.
 */
package com.dorvodex.android.features.jobdetail.data.network.mapper

import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.network.models.JobDetailResponse
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobDetail
import com.dorvodex.android.ng.domain.SearchFreshness
import dates.InstantParser
import badges.PromptBadgeMap
import job.JobContent
import app.salary.Salary
import job.UserParam
import javax.inject.Inject

class ApiJobDetailMapper @Inject constructor() {

    fun mapToDomain(
        apiEntity: JobDetailResponse,
        userJobParam: UserParam,
        tokenId: String?
    ): JobDetail {
        val attrs = apiEntity.data.attributes
        val relatedSearches = convertRelatedSearches(apiEntity, tokenId)

        val job = Job(
            content = JobContent(
                id = apiEntity.data.id,
                title = attrs.title.orEmpty(),
                employer = attrs.employer?.name.orEmpty(),
                location = attrs.location?.name.orEmpty(),
                countryCode = attrs.location?.countryCode.orEmpty(),
                descriptionText = attrs.abstract.orEmpty(),
                description = attrs.content,
                displayTitle = attrs.normalisedTitle,
                shareableLink = apiEntity.data.links.share,
                salary = attrs.formattedSalary?.let { Salary.Fixed(it) },
                listedDate = attrs.listedDate?.let { InstantParser.toInstant(it) },
                isDirectPosting = attrs.isDirectPosting == true,
                externalUrl = apiEntity.data.links.external,
                applyDirectUrl = apiEntity.data.links.quickApply,
                isQuickApply = attrs.isQuickApply == true,
                workTypes = attrs.workTypes?.joinToString { it.name.orEmpty() }.orEmpty(),
                advertiserName = attrs.advertiser?.name.orEmpty(),
                isExpired = attrs.isExpired == true,
                promptBadge = PromptBadgeMap.map().getOrDefault(attrs.promptBadge, null)
            ),
            userParam = userJobParam
        )

        return JobDetail(
            job = job,
            relatedSearches = relatedSearches
        )
    }

    private fun convertRelatedSearches(apiEntity: JobDetailResponse, tokenId: String?): List<SearchParams> {
        // Without a token id the result is empty, even when the metadata lists searches.
        if (tokenId == null) return emptyList()
        // Each related search becomes a SearchParams with AllJobs freshness, and a missing list
        // gives an empty result.
        return apiEntity.meta.relatedSearches?.map { search ->
            SearchParams(
                tokenId = tokenId,
                keywords = search.keywords.orEmpty(),
                location = search.location.orEmpty(),
                freshness = SearchFreshness.AllJobs,
            )
        } ?: emptyList()
    }
}
