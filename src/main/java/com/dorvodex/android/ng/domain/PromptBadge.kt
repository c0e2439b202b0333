package com.dorvodex.android.ng.domain

/**
 * A badge that prompts the user to apply soon.
 */
enum class PromptBadge {
    EarlyApplicant,
    ExpiringSoon,
}
