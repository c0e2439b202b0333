package app.analytics

import com.dorvodex.android.analytics.impression.PositionType

/**
 * A list item seen on screen: [index] in the list, its place among the visible items, its position
 * and the results page.
 */
data class ImpressionAttribute(val index: Int, val positionType: PositionType, val position: Int, val page: Int)
