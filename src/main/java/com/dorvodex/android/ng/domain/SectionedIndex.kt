package com.dorvodex.android.ng.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The position of a job in a list, by section.
 */
sealed class SectionedIndex : Parcelable {

    @Parcelize
    data class Main(val index: Int) : SectionedIndex()
}
