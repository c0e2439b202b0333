package app.evleren.model

/** The local jobs the user asked for: near [location], of the categories [categoryIds]. */
data class SavedQuery(val location: String, val categoryIds: List<String>)
