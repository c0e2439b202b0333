package app.profile

import app.profile.field.FieldType

/**
 * Marks whether a field type is newly introduced.
 */
internal data class NewFieldInfo(val field: FieldType, val isNew: Boolean)
