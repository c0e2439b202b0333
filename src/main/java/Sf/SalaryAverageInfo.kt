/*
 * Immutable holder pairing string min and max bounds with an integer median.
 */
package Sf

data class SalaryAverageInfo(
    val min: String,
    val max: String,
    val median: Int,
)
