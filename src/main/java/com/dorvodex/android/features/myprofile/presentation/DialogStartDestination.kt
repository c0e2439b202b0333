/*
 * Serializable enum naming two starting points, matching two of CreateEditDestination's objects by
 * name.
 */
package com.dorvodex.android.features.myprofile.presentation

import kotlinx.serialization.Serializable

@Serializable
enum class DialogStartDestination {
    CreateEditProfile,
    WorkExperience,
}
