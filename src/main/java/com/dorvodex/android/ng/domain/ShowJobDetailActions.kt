package com.dorvodex.android.ng.domain

/**
 * What opening a job does.
 */
enum class ShowJobDetailActions {
    OpenJobDetailActivity,
}
