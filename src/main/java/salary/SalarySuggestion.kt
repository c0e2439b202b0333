/*
 * Holds a salary suggestion's range, average range, currency and descriptive info.
 */
package salary

import java.util.Currency

data class SalarySuggestion (
    val range: SalaryRange,
    val averageRange: SalaryAverageRange,
    val currency: Currency,
    val info: SalarySuggestionInfo,
)
