/*
 * Immutable record combining role, location, salary type, range, average and currency code.
 */
package Sf

data class SalarySuggestionDetail(
    val roleTitle: String,
    val location: String,
    val salaryType: Int,
    val salaryRangeInfo: SalaryRangeInfo,
    val salaryAverageInfo: SalaryAverageInfo,
    val currencyCode: String,
)
