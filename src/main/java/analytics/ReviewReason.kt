package analytics

/** Why the review prompt went away without a rating: put off by the user, or cancelled. */
enum class ReviewReason { Postponed, Cancelled }
