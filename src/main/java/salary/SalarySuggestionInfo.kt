/*
 * Holds a suggestion's country, role title, location, work type and salary type.
 */
package salary

data class SalarySuggestionInfo(
    val country: String,
    val roleTitle: String,
    val location: String,
    val workType: EmploymentType,
    val salaryType: SalaryType,
)
