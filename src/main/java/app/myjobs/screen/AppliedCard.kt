/*
 * Renders one applied job as a tappable card: a status badge built from the job's status and its
 * update time, then the title, employer and location stacked in a column. Tapping anywhere on the
 * card calls doOnLoadJobDetail. The card keeps no state of its own, so everything it shows comes
 * from the AppliedCardData passed in.
 */
package app.myjobs.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import theme.TextStyles
import theme.emphasized
import theme.textPrimary

/**
 * Opt-in is required because the Material Card overload that takes onClick is marked experimental.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AppliedCard(
    data: AppliedCardData,
    doOnLoadJobDetail: () -> Unit,
) {

    // The status is converted on every recomposition. A null result drops only the badge: the
    // spacers on either side still render, so the title then sits 36dp below the card's top edge.
    val applyStatusViewState = data.status.toViewState(data.statusUpdateTime)

    // Side gutters are 24dp and there is no top padding, so stacked cards are separated only by
    // each card's 8dp bottom padding.
    Box(modifier = Modifier.padding(start = 24.dp, top = 0.dp, end = 24.dp, bottom = 8.dp)) {
        Card(
            onClick = doOnLoadJobDetail,
            shape = RoundedCornerShape(8.dp),
            elevation = 8.dp,
            modifier = Modifier.fillMaxWidth()
        ) {
            Column(
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.padding(horizontal = 16.dp)
            ) {
                Spacer(modifier = Modifier.height(16.dp))
                applyStatusViewState?.let {
                    ApplyStatusView(model = it)
                }
                Spacer(modifier = Modifier.height(20.dp))
                // The "jobTitle" test tag is what UI tests match on to find this node, so renaming
                // it changes what those tests can locate.
                Text(
                    text = data.title,
                    color = MaterialTheme.colors.textPrimary,
                    style = MaterialTheme.typography.subtitle1.emphasized,
                    modifier = Modifier.semantics { testTag = "jobTitle" }
                )
                // The employer and location lines each bring their own 8dp spacer and are skipped
                // entirely when empty, so a blank field leaves no extra gap.
                if (data.employer.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = data.employer,
                        color = MaterialTheme.colors.textPrimary,
                        style = TextStyles.detailStyle(MaterialTheme.typography.body1)
                    )
                }
                if (data.location.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = data.location,
                        color = MaterialTheme.colors.textPrimary,
                        style = TextStyles.detailStyle(MaterialTheme.typography.body1)
                    )
                }
                // This matches the 16dp top spacer, giving equal inner padding above and below the
                // content.
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }
}
