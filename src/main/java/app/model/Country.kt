package app.model

/** A country a profile can name as its citizenship. */
data class Country(val code: String, val name: String)
