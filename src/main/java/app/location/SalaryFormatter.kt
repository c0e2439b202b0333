/*
 * Turns a Salary into display text: fixed salaries pass their text through, and ranges format both
 * bounds as whole-unit currency in the country's locale and fill them into a per-period label
 * string. Any missing piece gives null rather than partial text.
 */
package app.location

import android.icu.text.NumberFormat
import android.icu.util.Currency
import app.jobs.AppResources
import app.salary.Period
import app.salary.Salary
import com.dorvodex.android.R
import com.dorvodex.android.ng.domain.Country
import java.util.Locale
import javax.inject.Inject

class SalaryFormatter @Inject constructor(
    private val resources: AppResources,
) {
    private fun formatCurrency(amount: Long, currencyCode: String, locale: Locale): String? {
        val currency = Currency.getInstance(currencyCode)
        // A code outside the available currencies yields null, which makes the whole range null.
        if (currency !in Currency.getAvailableCurrencies()) return null

        return NumberFormat
            .getCurrencyInstance(locale)
            .apply {
                setCurrency(currency)
                // Zero fraction digits print whole units, so 50000 in USD for an en-US locale
                // gives "$50,000".
                minimumFractionDigits = 0
                maximumFractionDigits = 0
            }
            .format(amount)
    }

    private fun periodLabelRes(period: Period) =
        when (period) {
            Period.ANNUAL -> R.string.period_annual_label
            Period.DAILY -> R.string.period_daily_label
            Period.HOURLY -> R.string.period_hourly_label
            Period.MONTHLY -> R.string.period_monthly_label
            Period.WEEKLY -> R.string.period_weekly_label
        }

    fun formatSalary(salary: Salary?, countryCode: String): String? =
        when (salary) {
            null -> null
            is Salary.Fixed ->
                salary.text.takeUnless {
                    it.isBlank() || it.isEmpty()
                }
            is Salary.Range ->
                Country.Manager.forCountryCode(countryCode)?.locale?.let { locale ->
                    formatCurrency(salary.minimum, salary.currencyCode, locale)?.let { lowerBoundPart ->
                        formatCurrency(salary.maximum, salary.currencyCode, locale)?.let {
                            // Reached only when the country code maps to a locale and both bounds
                            // format; the period's label string receives the lower bound, then the
                            // upper.
                            resources.getFormattedString(
                                periodLabelRes(salary.period),
                                lowerBoundPart,
                                it,
                            )
                        }
                    }
                }
        }
}
