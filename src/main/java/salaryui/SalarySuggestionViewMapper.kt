/*
 * Formats a salary suggestion for display with a default-locale currency formatter set to the
 * suggestion's currency code, showing whole units only.
 */
package salaryui

import android.icu.text.NumberFormat
import android.icu.util.Currency
import javax.inject.Inject
import salary.SalarySuggestion
import salary.SalarySuggestionViewState

class SalarySuggestionViewMapper @Inject constructor() {

    fun map(suggestion: SalarySuggestion): SalarySuggestionViewState {
        val format = NumberFormat.getCurrencyInstance().apply {
            currency = Currency.getInstance(suggestion.currency.currencyCode)
            maximumFractionDigits = 0
        }
        // In a US English locale the range reads like "$40,000 - $60,000", and the median is
        // formatted the same way.
        return SalarySuggestionViewState(
            roleTitle = suggestion.info.roleTitle,
            location = suggestion.info.location,
            range = "${format.format(suggestion.range.min)} - ${format.format(suggestion.range.max)}",
            median = format.format(suggestion.averageRange.averageSalaryMedian),
        )
    }
}
