package com.dorvodex.android.features.countryselector.presentation.view

import androidx.annotation.DrawableRes

/**
 * One country of the selector: its flag and name, whether it is the current one, and what
 * picking it does.
 */
data class CountryListItem(
    @DrawableRes val iconRes: Int,
    val name: String,
    val siteId: String,
    val checked: Boolean,
    val onClick: () -> Unit,
)
