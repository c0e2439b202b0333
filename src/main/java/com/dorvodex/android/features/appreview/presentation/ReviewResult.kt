/*
 * These are the two outcomes of a review prompt, emitted by both review view models.
 */
package com.dorvodex.android.features.appreview.presentation

sealed class ReviewResult {
    object Dismissed: ReviewResult()
    object Accepted: ReviewResult()
}
