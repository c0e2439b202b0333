/*
 * Renders one job listing as a Compose card. JobCard unpacks a JobCardData into JobCardFull.
 * JobCardFull stacks a Header (freshness badge, title, employer, location and a save toggle), an
 * optional expired notice and a Footer (badges, prompt badge, listed or applied date, one-click
 * apply button). A tap opens the job detail and a long press calls onPress. The card writes its
 * measured height into state so that a translucent spinner overlay can cover exactly that height
 * while an apply request is loading. Saving, opening and applying are only reported through
 * callbacks, and the card's only own state is that height.
 */
package app.myjobs.screen

import com.dorvodex.android.R

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconToggleButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.myjobs.screen.JobCardData.JobDate
import app.myjobs.screen.JobCardData.JobDate.JobDateType
import app.myjobs.screen.JobCardData.OneClickApply
import components.PrimaryButton
import com.dorvodex.android.ng.domain.PromptBadge
import dates.formatByDateString
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import theme.backgroundHighlight
import theme.emphasized
import theme.iconAccent
import theme.subdued
import theme.textAccent
import theme.textPrimary
import theme.textSecondary
import theme.withAlpha

/**
 * Passes each field of data through unchanged, except advertiser, where a null value becomes an
 * empty string through orEmpty so JobCardFull always receives a String.
 */
@Composable
fun JobCard(
    data: JobCardData,
    toggleSaveJob: () -> Unit,
    doOnLoadJobDetail: () -> Unit,
    onApply: (() -> Unit)? = null,
    onPress: (() -> Unit)? = null,
) = JobCardFull(
    title = data.title,
    employer = data.employer,
    location = data.location,
    freshnessBadgeViewState = data.freshnessBadgeViewState,
    isExpired = data.isExpired,
    isSaved = data.isSaved,
    badges = data.badges,
    promptBadgeType = data.promptBadgeType,
    jobDate = data.jobDate,
    toggleSaveJob = toggleSaveJob,
    doOnLoadJobDetail = doOnLoadJobDetail,
    onApply = onApply,
    onPress = onPress,
    advertiser = data.advertiser.orEmpty(),
    apply = data.apply,
    showDebugHighlight = data.showDebugHighlight,
)

@Composable
fun JobCardFull(
    title: String,
    employer: String,
    location: String,
    freshnessBadgeViewState: FreshnessBadgeViewState?,
    isExpired: Boolean,
    isSaved: Boolean,
    badges: List<Badge>,
    promptBadgeType: PromptBadge?,
    jobDate: JobDate?,
    toggleSaveJob: () -> Unit,
    doOnLoadJobDetail: () -> Unit,
    onApply: (() -> Unit)?,
    onPress: (() -> Unit)? = null,
    advertiser: String,
    apply: OneClickApply? = null,
    showDebugHighlight: Boolean = false,
) {
    // Read here, outside the layout callback, so the pixel-to-dp conversion below uses the density
    // of the current composition.
    val density = LocalDensity.current

    // Measured height of the card, used to size the loading overlay.
    var cardHeight by remember { mutableStateOf(0.dp) }

    // The outer Box holds both the card and the loading overlay, so the overlay can be aligned
    // over the card. The debug background comes before the padding, so it also fills the 24dp side
    // margins and the 8dp bottom margin.
    Box(
        modifier = (if (showDebugHighlight) Modifier.background(MaterialTheme.colors.backgroundHighlight) else Modifier)
            .padding(start = 24.dp, top = 0.dp, end = 24.dp, bottom = 8.dp),
    ) {
        // onGloballyPositioned runs after each layout and stores the card's height in dp. For
        // example, 300 px at density 2.0 gives 150.dp. Before the first layout the value is still
        // 0.dp, so an overlay shown in that first frame has no height.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .onGloballyPositioned { coords ->
                    cardHeight = with(density) { coords.size.height.toDp() }
                }
                .pointerInput(doOnLoadJobDetail, onPress) {
                    // A long press does nothing when onPress is null, while a tap always opens the
                    // job detail. Keyed on both callbacks, so a new doOnLoadJobDetail or onPress
                    // passed on recomposition restarts the detector with it.
                    detectTapGestures(
                        onLongPress = { onPress?.invoke() },
                        onTap = { doOnLoadJobDetail() },
                    )
                },
            shape = RoundedCornerShape(8.dp),
            elevation = 8.dp,
        ) {
            // The top padding is 0 because Header supplies its own top spacing: the 16dp spacer
            // before a freshness badge and the title's 16dp top padding.
            Column(Modifier.padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp)) {
                Header(
                    title = title,
                    isSaved = isSaved,
                    employer = employer,
                    location = location,
                    freshnessBadgeViewState = freshnessBadgeViewState,
                    toggleSaveJob = toggleSaveJob,
                )
                // The expired notice sits between the header and the footer and adds its own 16dp
                // top gap.
                if (isExpired) {
                    ExpiredContent()
                }
                Footer(
                    jobDate = jobDate,
                    promptBadge = promptBadgeType,
                    badges = badges,
                    advertiser = advertiser,
                    apply = apply,
                    onApply = onApply,
                )
            }
        }

        // Translucent overlay with a progress indicator while the apply request is running.
        if (apply != null && apply.isLoading) {
            // The overlay uses the measured height rather than filling the Box. The Box's padding
            // places children inside the same area the card occupies, so aligning to Center lays
            // the overlay exactly over the card.
            Column(
                modifier = Modifier
                    .background(MaterialTheme.colors.surface.withAlpha(0.4f))
                    .fillMaxWidth()
                    .height(cardHeight)
                    .align(Alignment.Center),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Spinner fixed at 40dp, centred in both directions by the Column's arrangement
                // and alignment.
                CircularProgressIndicator(Modifier.size(40.dp))
            }
        }
    }
}

/**
 * Represents Job Date(Applied or Listed)
 */
@Composable
private fun JobDateView(
    jobDate: JobDate?,
) {
    // With a null jobDate, run is skipped and no date row or its 16dp gap appears.
    jobDate?.run {
        // Used as an expression, this when must cover every JobDateType, so a new type will not
        // compile until it gets a label here.
        val header = when (jobDate.type) {
            JobDateType.LISTED -> R.string.common_job_listed_date
            JobDateType.APPLIED_AT -> R.string.common_job_applied_date
        }
        val context: Context = LocalContext.current
        val formattedDate = jobDate.date.formatByDateString(context)
        // The label and the formatted date are joined with a single space.
        val messageContent = "${stringResource(header)} $formattedDate"
        Text(
            modifier = Modifier.padding(top = 16.dp),
            text = messageContent,
            color = MaterialTheme.colors.textSecondary,
            style = MaterialTheme.typography.body2,
        )
    }
}

/**
 * A composable function to build item view for a prompt badge
 */
@Composable
private fun PromptBadgeItemView(
    @DrawableRes icon: Int,
    message: String,
    color: Color,
) = Row(
    modifier = Modifier
        .padding(top = 16.dp),
    verticalAlignment = Alignment.CenterVertically,
) {
    // The caller picks the tint. The Expiring Soon badge, for example, passes the theme error
    // colour.
    Icon(
        painterResource(id = icon),
        tint = color,
        contentDescription = message,
    )
    Text(
        modifier = Modifier.padding(start = 4.dp),
        text = message,
        style = MaterialTheme.typography.body2.copy(color = MaterialTheme.colors.textPrimary),
    )
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun Badges(badges: List<Badge>) {
    // FlowRow wraps badges onto further lines when they do not fit, with 8dp between items both
    // horizontally and vertically.
    FlowRow(
        Modifier.padding(top = 16.dp),
        Arrangement.spacedBy(8.dp, Alignment.Start),
        Arrangement.spacedBy(8.dp),
    ) {
        badges.forEach { badge ->
            BadgeView(badge)
        }
    }
}

@Composable
private fun ExpiredContent() = Row(
    modifier = Modifier.padding(start = 0.dp, top = 16.dp, end = 0.dp, bottom = 0.dp),
) {
    // The icon has a null contentDescription and is tinted with the accent colour; the text next
    // to it carries the meaning.
    Image(
        painterResource(id = R.drawable.ic_error_mini_outline),
        contentDescription = null,
        colorFilter = ColorFilter.tint(MaterialTheme.colors.iconAccent),
    )
    Text(
        modifier = Modifier.padding(start = 8.dp, top = 0.dp, end = 16.dp, bottom = 0.dp),
        text = stringResource(R.string.common_job_expired),
        color = MaterialTheme.colors.textAccent,
        style = MaterialTheme.typography.body2,
    )
}

@Composable
private fun Footer(
    jobDate: JobDate?,
    promptBadge: PromptBadge?,
    badges: List<Badge>,
    advertiser: String,
    apply: OneClickApply?,
    onApply: (() -> Unit)?,
) = Column {
    // The whole badge row is skipped when the list is empty, so its 16dp top padding does not
    // appear either.
    if (badges.isNotEmpty()) {
        Badges(badges = badges)
    }
    // A null promptBadge draws nothing. Each listed badge maps to a fixed icon, string and colour.
    when (promptBadge) {
        PromptBadge.EarlyApplicant -> PromptBadgeItemView(
            icon = R.drawable.ic_rocket_outline,
            message = stringResource(R.string.common_early_applicants_badge),
            color = MaterialTheme.colors.iconAccent,
        )

        PromptBadge.ExpiringSoon -> PromptBadgeItemView(
            icon = R.drawable.ic_error_mini_outline,
            message = stringResource(R.string.common_expiring_soon),
            color = MaterialTheme.colors.error,
        )

        null -> Unit
    }
    JobDateView(
        jobDate = jobDate,
    )
    // The button appears only when apply is non-null. It is disabled while a request is loading or
    // after the job has been applied to, so no second request can start from it. If onApply is
    // null, a click does nothing.
    apply?.let {
        PrimaryButton(
            modifier = Modifier
                .padding(top = 8.dp)
                .fillMaxWidth(),
            onClick = {
                onApply?.invoke()
            },
            enabled = !it.isLoading && !it.isApplied,
        ) {
            Text(
                stringResource(
                    if (apply.isApplied) {
                        // Once applied, the label uses the applied string resource instead of the
                        // one-click apply string.
                        R.string.common_job_applied_date
                    } else {
                        R.string.common_one_click_apply
                    }
                )
            )
        }
    }
}

@Composable
private fun Header(
    title: String,
    isSaved: Boolean,
    employer: String,
    location: String,
    freshnessBadgeViewState: FreshnessBadgeViewState?,
    toggleSaveJob: () -> Unit,
) = Box(
    modifier = Modifier.fillMaxWidth()
) {
    // The text Column and the save toggle share the Box. The toggle is aligned to TopEnd over the
    // text, and the title's 48dp end padding keeps it clear of the button.
    Column {
        // The spacer is added only with a badge, so a badge pushes the title down by 16dp plus the
        // title's own 16dp top padding.
        freshnessBadgeViewState?.let {
            Spacer(modifier = Modifier.height(16.dp))
            FreshnessBadge(it)
        }
        Text(
            text = title,
            modifier = Modifier
                .semantics { setJobTitleSemantics() }
                .padding(start = 0.dp, top = 16.dp, end = 48.dp, bottom = 8.dp),
            style = MaterialTheme.typography.subtitle1.emphasized,
            color = MaterialTheme.colors.textPrimary,
        )
        // An empty employer renders no row and no 8dp bottom gap. Location below follows the same
        // rule.
        if (employer.isNotEmpty()) {
            Text(
                text = employer,
                modifier = Modifier.padding(start = 0.dp, top = 0.dp, end = 16.dp, bottom = 8.dp),
                color = MaterialTheme.colors.textPrimary,
                style = MaterialTheme.typography.body2.subdued(),
            )
        }
        if (location.isNotEmpty()) {
            Text(
                text = location,
                modifier = Modifier.padding(start = 0.dp, top = 0.dp, end = 16.dp, bottom = 0.dp),
                color = MaterialTheme.colors.textPrimary,
                style = MaterialTheme.typography.body2.subdued(),
            )
        }
    }
    // The new checked value passed to onCheckedChange is ignored. The icon changes only when the
    // caller recomposes with a different isSaved.
    IconToggleButton(
        checked = isSaved,
        onCheckedChange = {
            toggleSaveJob()
        },
        modifier = Modifier
            .padding(top = 4.dp)
            .align(Alignment.TopEnd),
    ) {
        // A filled or outline bookmark reflects isSaved. The icon has no description, so screen
        // readers get no spoken label for it.
        Icon(
            painterResource(
                id = if (isSaved) {
                    R.drawable.ic_bookmark_fill_outline
                } else {
                    R.drawable.ic_bookmark_outline
                }
            ),
            contentDescription = null,
            tint = MaterialTheme.colors.primary,
        )
    }
}

/** Semantics of the job title text. */
private fun SemanticsPropertyReceiver.setJobTitleSemantics() {
    // Every card's title gets the same fixed description, which does not depend on the job's
    // actual title text.
    contentDescription = "jobTitle"
}
