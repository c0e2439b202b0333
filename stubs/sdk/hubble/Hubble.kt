// Stand-in for Hubble, this product's own behaviour-event SDK, which can't be had here. The client
// keeps its device, user and country and the page views and events it is given, with their send
// mode, in memory, where a run or a test reads them (`pageViews`, `sent`); with no Hubble back end,
// nothing is sent. HubbleCountry lists the countries this stand-in serves.
package hubble

import kotlinx.serialization.json.JsonObject

enum class HubbleCountry(val countryCode: String) {
    AU("au"),
    GB("gb"),
    HK("hk"),
    ID("id"),
    MY("my"),
    NZ("nz"),
    PH("ph"),
    SG("sg"),
    TH("th"),
    VN("vn"),
}

enum class SendMode {
    ForValidation,
}

enum class ShownStatus {
    NotShown,
}

enum class SalaryPeriod {
    Annual,
}

data class Salary(val currency: String?, val maxValue: String?, val minValue: String?, val period: SalaryPeriod)

data class SearchRequest(
    val keyword: String,
    val location: List<String>,
    val collapsedSalary: Salary,
    val page: Int,
    val totalMatched: Int,
)

data class ProfileData(val profileRaw: String?, val jobContentRaw: String)

data class AdSnippetViewedData(val requestId: String, val jobId: String, val solMetadata: JsonObject)

data class AppliedJobCard(val requestId: String, val jobId: String, val jobMetadata: ProfileData, val solMetadata: JsonObject)

data class ApplyLinkoutCard(val requestId: String, val jobId: String, val jobMetadata: ProfileData, val solMetadata: JsonObject)

data class ApplySucceededData(val requestId: String, val jobId: String, val solMetadata: JsonObject)

data class JobDetailsData(
    val shownStatus: ShownStatus,
    val requestId: String,
    val jobId: String,
    val jobMetadata: ProfileData,
    val jobAvailability: Boolean,
    val solMetadata: JsonObject,
    val isSaved: Boolean,
)

data class SearchResultsData(val requestId: String, val solMetadata: JsonObject, val searchRequest: SearchRequest)

sealed class HubbleEvent(val name: String) {
    data class AdSnippetViewed(val data: AdSnippetViewedData) : HubbleEvent("ad_snippet_viewed")
    data class ApplyDisplayed(val data: AppliedJobCard) : HubbleEvent("apply_displayed")
    data class ApplyLinkoutDisplayed(val data: ApplyLinkoutCard) : HubbleEvent("apply_linkout_displayed")
    data class ApplySucceeded(val data: ApplySucceededData) : HubbleEvent("apply_succeeded")
    data class JobDetailsDisplayed(val data: JobDetailsData) : HubbleEvent("job_details_displayed")
    data class SearchResultsDisplayed(val data: SearchResultsData) : HubbleEvent("search_results_displayed")
}

class Hubble {
    var deviceId: String? = null
        private set
    var userId: String? = null
        private set
    var country: HubbleCountry? = null
        private set
    private val views = mutableListOf<Pair<String, SendMode>>()
    private val events = mutableListOf<Pair<HubbleEvent, SendMode>>()

    val pageViews: List<Pair<String, SendMode>>
        get() = synchronized(this) { views.toList() }
    val sent: List<Pair<HubbleEvent, SendMode>>
        get() = synchronized(this) { events.toList() }

    fun setDeviceId(deviceId: String) {
        this.deviceId = deviceId
    }

    fun setUserId(userId: String?) {
        this.userId = userId
    }

    fun setCountry(country: HubbleCountry) {
        this.country = country
    }

    fun pageView(page: String, mode: SendMode) = synchronized(this) { views.add(page to mode) }

    fun send(event: HubbleEvent, mode: SendMode) = synchronized(this) { events.add(event to mode) }
}
