package app.evleren.view

/** A job category the wizard offers, with how many jobs it has. */
data class LocationCategory(val id: String, val name: String, val jobCount: Int, val isSelected: Boolean)

/** The wizard's second step: the categories for [location]; [noneSelected] once applied without any. */
data class LocationWizardState(
    val location: String,
    val categories: List<LocationCategory>,
    val noneSelected: Boolean = false,
)
