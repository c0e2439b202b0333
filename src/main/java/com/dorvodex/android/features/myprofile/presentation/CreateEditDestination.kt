/*
 * Defines a closed, serializable set of three destinations, each a singleton object that carries
 * its own fixed route string.
 */
package com.dorvodex.android.features.myprofile.presentation

import kotlinx.serialization.Serializable

@Serializable
sealed class CreateEditDestination(val route: String) {
    @Serializable
    data object CreateEditProfile : CreateEditDestination("create-edit-profile")

    @Serializable
    data object Roles : CreateEditDestination("roles")

    @Serializable
    data object WorkExperience : CreateEditDestination("work-experience")
}
