package app.profile

import app.model.Country

/** The citizenship countries to offer: the first [position] are the user's own, listed again below. */
data class RoleSelection(val position: Int, val countries: List<Country>)
