/*
 * Immutable holder for a salary range's min and max, both kept as strings.
 */
package Sf

data class SalaryRangeInfo(
    val min: String,
    val max: String,
)
