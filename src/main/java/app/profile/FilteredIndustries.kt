package app.profile

/** The industries of the role taxonomy, named in one language. */
data class FilteredIndustries(val industries: List<FilteredIndustry>)
