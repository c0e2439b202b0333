package model

/**
 * A local jobs query: the location ([query]), the categories chosen for it, comma-separated
 * ([calculatedQuery]), and where it was set up ([querySource]).
 */
data class LocalJobs(val query: String, val calculatedQuery: String, val querySource: String)
