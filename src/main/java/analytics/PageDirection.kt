package analytics

/** Which way the onboarding pager moved. */
enum class PageDirection(val value: String) {
    /**
     * value goes into the onboarding param, e.g. "page_forward".
     */
    FORWARD("forward"),
    BACKWARD("backward"),
}
