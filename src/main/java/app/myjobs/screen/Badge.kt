/*
 * Pairs a label string with one of eight badge types that BadgeViews maps to colors.
 */
package app.myjobs.screen

data class Badge(val label: String, val type: BadgeType) {
    enum class BadgeType {
        DEFAULT,
        SUCCESS,
        WARNING,
        DANGER,
        PROMO,
        NEW,
        FEATURE,
        JOB_RELATED
    }
}
