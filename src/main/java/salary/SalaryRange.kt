package salary

/**
 * The lowest and highest pay seen, in whole currency units.
 */
data class SalaryRange(
    val min: Int,
    val max: Int,
)
