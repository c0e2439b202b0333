package rating

/** The user's answer to whether they enjoy the app. */
enum class Rating { Positive, Negative }
