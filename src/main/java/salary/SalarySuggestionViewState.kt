package salary

/**
 * What the salary suggestion card shows: the role and place it is for, the pay range and the
 * typical (median) pay, formatted in the suggestion's currency.
 */
data class SalarySuggestionViewState(
    val roleTitle: String,
    val location: String,
    val range: String,
    val median: String,
)
