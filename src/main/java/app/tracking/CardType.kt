package app.tracking

/** The kinds of rows of a tracked list: job cards count as impressions, the others do not. */
enum class CardType(val id: String) {
    /**
     * The constant names can change freely, because id holds the string value.
     */
    JobCard("job_card"),
    NoImpressionCard("no_impression_card"),
}
