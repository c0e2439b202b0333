/*
 * Holds whether the job-type section is new, shown, and its types.
 */
package app.myprofile.roles

data class JobTypeViewState(
    val isNew: Boolean,
    val show: Boolean,
    val jobTypes: List<*>
)
