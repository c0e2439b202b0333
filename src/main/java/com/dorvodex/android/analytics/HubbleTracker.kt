/*
 * Turns app domain objects (impressions, jobs, searches, screens) into Hubble analytics events,
 * hands them to the Hubble client and logs each one through AnalyticsLogger. Each track method
 * except trackPageView builds an event with a fresh random request id and passes it to sendEvent.
 * Both paths drop the event unless the current site id maps to a HubbleCountry and the user's
 * country uses smarter search. init should run first so the client gets the user, site and device
 * ids, and updateSiteId later resets the shared countryIsValid flag. Sol metadata becomes a
 * JsonObject in which nested maps turn into nested objects and the "tags" map also gets
 * source-page fields.
 */
package com.dorvodex.android.analytics

import hubble.AdSnippetViewedData
import hubble.AppliedJobCard
import hubble.ApplyLinkoutCard
import hubble.ApplySucceededData
import hubble.HubbleCountry
import hubble.HubbleEvent
import hubble.JobDetailsData
import hubble.ProfileData
import hubble.Salary
import hubble.SalaryPeriod
import hubble.SearchRequest
import hubble.SearchResultsData
import hubble.SendMode
import hubble.ShownStatus
import hubble.Hubble
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import app.extensions.nullIfBlank
import app.jobs.UserRepository
import com.dorvodex.android.analytics.impression.Impression
import com.dorvodex.android.ng.domain.Country
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobSearch
import com.dorvodex.android.ng.domain.JobTrackingParams
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SearchFreshness
import com.dorvodex.android.ng.domain.SearchTrackingParams
import com.dorvodex.android.ng.domain.SolMetadata
import com.dorvodex.android.ng.domain.SourcePage
import java.util.UUID

class HubbleTracker(
    private val deviceId: String,
    private val logger: AnalyticsLogger,
    private val hubble: Hubble,
    private val userRepository: UserRepository,
) {
    /**
     * Starts true and is recomputed on every updateSiteId call; it becomes false when the site id
     * has no matching HubbleCountry.
     */
    private var countryIsValid = true

    /**
     * Resolves the site id to a Country, then picks the HubbleCountry whose countryCode matches
     * case-insensitively; the result is null if either lookup fails.
     */
    private fun hubbleCountryFor(siteId: String): HubbleCountry? =
        Country.Manager.forSiteId(siteId)?.let { country ->
            HubbleCountry.values().find {
                it.countryCode.equals(country.code, ignoreCase = true)
            }
        }

    /**
     * This gate guards both sendEvent and trackPageView and is re-evaluated on each event, so
     * inSmarterSearchCountry queries the repository every time.
     */
    private val ableToOperate
        get() = countryIsValid && inSmarterSearchCountry

    private val inSmarterSearchCountry
        get() = userRepository.getCountry().usesSmarterSearch

    /**
     * updateSiteId runs here, so countryIsValid reflects the stored site id before any event is
     * sent.
     */
    fun init() {
        updateUserId(userRepository.getUserId())
        updateSiteId(userRepository.getSiteId())
        hubble.setDeviceId(deviceId)
    }

    /**
     * The request id is random for every call and is not derived from the impression.
     */
    fun trackAdSnippetViewed(impression: Impression) {
        sendEvent(
            HubbleEvent.AdSnippetViewed(
                data = AdSnippetViewedData(
                    requestId = UUID.randomUUID().toString(),
                    jobId = impression.job.id,
                    solMetadata = solMetadata(SolTrackingParams.from(impression.trackingParams)),
                ),
            ),
        )
    }

    fun trackApplyDisplayed(job: Job, trackingParams: JobTrackingParams?) {
        sendEvent(
            HubbleEvent.ApplyDisplayed(
                AppliedJobCard(
                    requestId = UUID.randomUUID().toString(),
                    jobId = job.id,
                    jobMetadata = jobMetadata(job.content.descriptionText),
                    solMetadata = solMetadata(SolTrackingParams.from(trackingParams)),
                ),
            ),
        )
    }

    fun trackApplyLinkoutDisplayed(job: Job, trackingParams: JobTrackingParams?) {
        sendEvent(
            HubbleEvent.ApplyLinkoutDisplayed(
                ApplyLinkoutCard(
                    requestId = UUID.randomUUID().toString(),
                    jobId = job.id,
                    jobMetadata = jobMetadata(job.content.descriptionText),
                    solMetadata = solMetadata(SolTrackingParams.from(trackingParams)),
                ),
            ),
        )
    }

    fun trackApplySucceeded(jobId: String, trackingParams: JobTrackingParams?) {
        sendEvent(
            HubbleEvent.ApplySucceeded(
                ApplySucceededData(
                    requestId = UUID.randomUUID().toString(),
                    jobId = jobId,
                    solMetadata = solMetadata(SolTrackingParams.from(trackingParams)),
                ),
            ),
        )
    }

    /**
     * shownStatus is fixed to NotShown and isSaved to false for every event. Availability is the
     * inverse of isExpired.
     */
    fun trackJobDetailsDisplayed(job: Job, trackingParams: JobTrackingParams?) {
        sendEvent(
            HubbleEvent.JobDetailsDisplayed(
                JobDetailsData(
                    shownStatus = ShownStatus.NotShown,
                    requestId = UUID.randomUUID().toString(),
                    jobId = job.id,
                    jobMetadata = jobMetadata(job.content.descriptionText),
                    jobAvailability = !job.content.isExpired,
                    solMetadata = solMetadata(SolTrackingParams.from(trackingParams)),
                    isSaved = false,
                ),
            ),
        )
    }

    /**
     * Page views bypass sendEvent but check the same gate. The screen is logged, and only its
     * value string is sent.
     */
    fun trackPageView(screen: Screen) {
        if (!ableToOperate) return
        logger.trackEvent(HUBBLE_TAG, "HubblePageView") { screen }
        hubble.pageView(screen.value, SendMode.ForValidation)
    }

    /**
     * The search-specific keys are added after the sol metadata, so they replace any metadata
     * entries with the same names.
     */
    fun trackSearchResultsDisplayed(search: JobSearch) {
        sendEvent(
            HubbleEvent.SearchResultsDisplayed(
                SearchResultsData(
                    requestId = UUID.randomUUID().toString(),
                    solMetadata = solMetadata(SolTrackingParams.from(search.trackingParams)) {
                        // Job type is written only when it is non-null, but only_new is always a
                        // boolean and is always present.
                        putIfNotNull("jora:job_type", search.searchParams.jobType)
                        putIfNotNull("jora:only_new", search.searchParams.freshness is SearchFreshness.NewJobs)
                    },
                    searchRequest = SearchRequest(
                        keyword = search.searchParams.keywords,
                        location = listOf(search.searchParams.location),
                        collapsedSalary = Salary(
                            currency = search.trackingParams.currency,
                            maxValue = search.searchParams.salary?.toString(),
                            minValue = search.searchParams.salary?.toString(),
                            period = SalaryPeriod.Annual,
                        ),
                        page = search.pagination.currentPage,
                        totalMatched = search.pagination.totalJobs,
                    ),
                ),
            ),
        )
    }

    /**
     * An unknown site id sets the flag to false and leaves the client's previously set country
     * untouched.
     */
    fun updateSiteId(siteId: String) {
        val country = hubbleCountryFor(siteId)
        countryIsValid = country != null
        country?.let(hubble::setCountry)
    }

    /**
     * The id passes through nullIfBlank before reaching the client, and a null id stays null.
     */
    fun updateUserId(userId: String?) {
        hubble.setUserId(userId?.nullIfBlank())
    }

    /**
     * The first positional argument of ProfileData is always passed as null, and only the raw
     * description is supplied.
     */
    private fun jobMetadata(description: String) =
        ProfileData(
            null,
            jobContentRaw = description,
        )

    /**
     * Numbers and booleans keep their JSON types, and anything else is stored as its toString. For
     * example, 3 becomes 3, true becomes true, and an enum becomes its name string. Null values
     * add no key at all.
     */
    private fun JsonObjectBuilder.putIfNotNull(key: String, value: Any?) {
        when (value) {
            null -> return
            is Number -> put(key, JsonPrimitive(value))
            is Boolean -> put(key, JsonPrimitive(value))
            else -> put(key, JsonPrimitive(value.toString()))
        }
    }

    /**
     * Recurses through nested maps and stringifies their keys, so {"a": {"b": 1}} becomes
     * {"a":{"b":1}}. Lists are not maps, so they fall through to putIfNotNull and are stored as
     * their toString.
     */
    private fun JsonObjectBuilder.putMap(map: Map<*, *>) {
        for ((key, value) in map) {
            when (value) {
                is Map<*, *> -> put(key.toString(), buildJsonObject {
                    putMap(value)
                })
                else -> putIfNotNull(key.toString(), value)
            }
        }
    }

    /**
     * Only metadata with a non-null meta map contributes. Under "tags", the source-page fields are
     * written before the map's own entries, so a tags entry with the same key overwrites them.
     */
    private fun JsonObjectBuilder.putSolMetaData(solTrackingParams: SolTrackingParams) {
        solTrackingParams.solMetaData?.meta?.let { metaMap ->
            for ((key, value) in metaMap) {
                when (value) {
                    is Map<*, *> -> put(key, buildJsonObject {
                        // The "tags" map also carries where the search came from
                        if (key == "tags") {
                            putIfNotNull("jora:source_page", solTrackingParams.searchSourcePage.value)
                            putIfNotNull("jora:alert_id", solTrackingParams.searchSourcePage.alertId)
                            putIfNotNull("jora:push_id", solTrackingParams.searchSourcePage.notificationId)
                        }
                        putMap(value)
                    })
                    else -> putIfNotNull(key, value)
                }
            }
        }
    }

    /**
     * The event is logged before it is sent, and nothing at all happens while the gate is closed.
     */
    private fun sendEvent(event: HubbleEvent) {
        if (!ableToOperate) return

        logger.trackEvent(HUBBLE_TAG, event.name) { event }
        hubble.send(event, mode = SendMode.ForValidation)
    }

    /**
     * With null params, the object holds only the keys the block adds; the default block adds
     * none, which gives an empty object.
     */
    private fun solMetadata(
        solTrackingParams: SolTrackingParams?,
        block: JsonObjectBuilder.() -> Unit = {},
    ): JsonObject = buildJsonObject {
        solTrackingParams?.also {
            putSolMetaData(it)
        }
        block()
    }

    private companion object {
        const val HUBBLE_TAG = "HUBBLE"
    }

    /**
     * This class extracts the fields that job and search tracking params share, so one metadata
     * builder serves both kinds. Each from overload returns null for null input.
     */
    private data class SolTrackingParams(
        val solMetaData: SolMetadata?,
        val searchSourcePage: SourcePage,
    ) {
        companion object {
            fun from(trackingParams: JobTrackingParams?) =
                trackingParams?.let { SolTrackingParams(it.solMetaData, it.searchSourcePage) }

            fun from(trackingParams: SearchTrackingParams?) =
                trackingParams?.let { SolTrackingParams(it.solMetaData, it.searchSourcePage) }
        }
    }
}
