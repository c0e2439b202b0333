package forminput

/** How a person filled a text field: by typing, by pasting, or both. */
enum class InputMethod { TYPED, PASTED, BOTH }

/** A role picked in the role picker, with the industry it was picked under. */
data class SelectedRoleItem(val roleId: String, val industryId: String)
