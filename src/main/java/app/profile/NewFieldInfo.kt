/*
 * Tags a profile FieldType with whether it counts as new.
 */
package app.profile

import app.profile.deepen.FieldType

data class NewFieldInfo(val field: FieldType, val isNew: Boolean)
