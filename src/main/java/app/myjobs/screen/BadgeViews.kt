/*
 * Draws a badge as a small rounded colored box, and a freshness badge as that box followed by
 * relative time text. Both composables send the badge type through colorForType, so the badge fill
 * and the freshness text use the same color for each type. ButtonColorMapper picks the label color
 * from the fill color. The time text appears only when an update instant is present.
 */
package app.myjobs.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import theme.ButtonColorMapper
import theme.TextStyles
import util.RelativeTimeFormatter
import app.myjobs.screen.Badge.BadgeType

@Composable
fun BadgeView(badge: Badge) {
    val colorScheme = MaterialTheme.colorScheme
    // Read from the current MaterialTheme on each recomposition, so a theme change recolors the
    // badge.
    val badgeColor = colorForType(colorScheme, badge.type)

    Box(
        modifier = Modifier
            .background(
                color = badgeColor, shape = RoundedCornerShape(2.dp)
            ),
        contentAlignment = Alignment.Center
    ) {
        // With one line and ellipsis, a long label is cut off instead of widening or wrapping the
        // badge.
        Text(
            text = badge.label,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = ButtonColorMapper.textColor(colorScheme, badgeColor),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

@Composable
fun FreshnessBadge(freshnessBadgeViewState: FreshnessBadgeViewState) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        BadgeView(freshnessBadgeViewState.badge)
        // A null timestamp renders only the badge, with no trailing text.
        freshnessBadgeViewState.userEngagementStateUpdatedAt?.let {
            val text = RelativeTimeFormatter.format(
                datetime = it,
                context = LocalContext.current,
            ).toString()
            val colorScheme = MaterialTheme.colorScheme
            Text(
                text = text,
                modifier = Modifier
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                color = colorForType(colorScheme, freshnessBadgeViewState.badge.type),
                style = TextStyles.detailStyle(MaterialTheme.typography.labelSmall),
            )
        }
    }
}

private fun colorForType(theme: ColorScheme, type: BadgeType): Color {
    // The when covers every BadgeType with no else branch, so a new enum value will not compile
    // until it is mapped here. DANGER alone takes the scheme's error color directly.
    return when (type) {
        BadgeType.DEFAULT -> ButtonColorMapper.defaultColor(theme)
        BadgeType.SUCCESS -> ButtonColorMapper.successColor(theme)
        BadgeType.WARNING -> ButtonColorMapper.warningColor(theme)
        BadgeType.DANGER -> theme.error
        BadgeType.PROMO -> ButtonColorMapper.promoColor(theme)
        BadgeType.NEW -> ButtonColorMapper.newColor(theme)
        BadgeType.FEATURE -> ButtonColorMapper.featureColor(theme)
        BadgeType.JOB_RELATED -> ButtonColorMapper.jobRelatedColor(theme)
    }
}
