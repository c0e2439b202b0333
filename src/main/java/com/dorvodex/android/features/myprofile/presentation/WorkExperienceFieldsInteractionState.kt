/*
 * Tracks which work experience fields the user has touched and whether the form was submitted; all
 * flags start false, and allTrue marks every field as interacted with.
 */
package com.dorvodex.android.features.myprofile.presentation

data class WorkExperienceFieldsInteractionState(
    val jobTitleHasBeenFocused: Boolean = false,
    val companyNameHasBeenFocused: Boolean = false,
    val dateHasBeenFocused: Boolean = false,
    val formSubmitted: Boolean = false,
) {
    companion object {
        fun allTrue() = WorkExperienceFieldsInteractionState(
            jobTitleHasBeenFocused = true,
            companyNameHasBeenFocused = true,
            dateHasBeenFocused = true,
            formSubmitted = true,
        )
    }
}
