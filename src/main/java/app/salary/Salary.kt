package app.salary

/**
 * A job's pay: a text as the ad gives it, or a range of whole currency units per period.
 */
sealed class Salary {
    data class Fixed(val text: String) : Salary()

    data class Range(
        val minimum: Long,
        val maximum: Long,
        val currencyCode: String,
        val period: Period,
    ) : Salary()
}

enum class Period {
    ANNUAL,
    DAILY,
    HOURLY,
    MONTHLY,
    WEEKLY,
}
