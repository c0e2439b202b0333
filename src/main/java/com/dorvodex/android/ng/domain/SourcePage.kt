package com.dorvodex.android.ng.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Where a search or a job view started; [value] is the name sent with searches and analytics.
 */
@Parcelize
enum class SourcePage(val value: String) : Parcelable {
    AppliedJobs("applied_jobs"),
    ApplyMatches("apply_matches"),
    Facet("facet"),
    Freshness("freshness"),
    InlineFilterDate("inline_filter_date"),
    InlineFilterDistance("inline_filter_distance"),
    InlineFilterJobType("inline_filter_job_type"),
    InlineFilterQuickApply("inline_filter_quick_apply"),
    InlineFilterReset("inline_filter_reset"),
    InlineFilterSalary("inline_filter_salary"),
    JobDetail("job_detail"),
    JobDetailLinkoutModal("job_detail_linkout_modal"),
    LocalJobMatches("local_job_matches"),
    ObroNix("obronix"),
    OnPlatformMatches("on_platform_matches"),
    Profile("profile"),
    QuanoZa("quanoza"),
    RecentSearchOnHome("recent_search_on_home"),
    RecentSearchOnSearchForm("recent_search_on_search_form"),
    RelatedSearchOnJobDetail("related_search_on_job_detail"),
    RelatedSearchOnSerp("related_search_on_serp"),
    SavedJobs("saved_jobs"),
    SearchForm("search_form"),
    SearchResult("search_result"),
    SuggestedJobsApplySuccess("suggested_jobs_apply_success"),
    Unknown("unknown");

    /**
     * No source page of the app carries a saved-alert or push-notification id, so both are null.
     */
    val alertId: String?
        get() = null

    val notificationId: String?
        get() = null
}
