package com.dorvodex.android.domain

import com.dorvodex.android.features.common.domain.model.SearchParams

/**
 * A saved search (job alert) of the user: the search it runs, and whether new jobs are also sent
 * by e-mail.
 */
data class SavedAlert(
    val id: String,
    val isEmailEnabled: Boolean,
    val searchParams: SearchParams,
)
