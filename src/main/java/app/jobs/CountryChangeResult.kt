/*
 * Lists the three outcomes a country change can report: unchanged, updated, or failed.
 */
package app.jobs

sealed class CountryChangeResult {
    object Unchanged : CountryChangeResult()
    object Updated : CountryChangeResult()
    object Failed : CountryChangeResult()
}
