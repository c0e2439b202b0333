package app.features

/**
 * The feature flags the app checks, each read from remote config under its key.
 */
enum class FeatureFlag(val key: String) {
    SEARCH_COMPOSE_NAVIGATION("search_compose_navigation"),
    SEARCH_FORM_COMPOSE("search_form_compose"),
    ON_PLATFORM_MATCHING("on_platform_matching"),
    ON_PLATFORM_MATCHING_APPLY("on_platform_matching_apply"),
    ONE_CLICK_APPLY("one_click_apply"),
    VIDEO_SCREENING("video_screening"),
    BFF_GATEWAY("bff_gateway"),
    BFF_APPLIED_JOBS("bff_applied_jobs"),
    SHOW_SPONSORED_INDICATOR("show_sponsored_indicator"),
    SHOW_JOB_COUNT("show_job_count"),
    AGGREGATED_FEEDBACK("aggregated_feedback"),
    FEATURE_BADGE_DISABLED("feature_badge_disabled"),
}
