/*
 * Lists every remote-config flag the app reads, and each constant carries the key under which its
 * value is looked up. FeatureManager reads the boolean stored under this key, so each key must
 * match an entry in remote config or the flag reads as off.
 */
package app.features

/**
 * The feature flags the app checks, each read from remote config under its key.
 */
enum class FeatureFlag(val key: String) {
    /**
     * Each key is the constant's name in lower case. Changing a key string makes the flag read a
     * different config entry.
     */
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
    PROFILE_ABOUT_ME("profile_about_me"),
    PROFILE_CITIZENSHIP("profile_citizenship"),
    PROFILE_EDUCATION("profile_education"),
    PROFILE_DATE_OF_BIRTH("profile_date_of_birth"),
    PROFILE_GENDER("profile_gender"),
    PROFILE_JOB_TYPES("profile_job_types"),
    PROFILE_SHIFTS("profile_shifts"),
    PROFILE_WORK_EXPERIENCE("profile_work_experience"),
    PROFILE_JOB_INTERESTS("profile_job_interests"),
    PROFILE_ROLE_SUGGESTIONS("profile_role_suggestions"),
    PROFILE_LANGUAGES("profile_languages"),
    PROFILE_PERSONAL_DETAILS("profile_personal_details"),
    PROFILE_INPUT_METHOD_TRACKING("profile_input_method_tracking"),
    PROFILE_EMAIL("profile_email"),
    FEATURE_BADGE_DISABLED("feature_badge_disabled"),
}
