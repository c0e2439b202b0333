/*
 * Shows a profile read-only: a loading indicator, an error with retry, or a scrolling column of
 * its details. The details come from a ProfileContent and are mostly drawn through Detail, as a
 * label over a value. Most rows appear only when their visibility flag is set and they have
 * something to show. Three EditRow links lead back through onEditProfile (twice) or onEditRoles,
 * each taking its label composable from ProfileComposables.
 */
package app.myprofile.roles

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.profile.ProfileUtils
import app.time.DateUtils
import com.dorvodex.android.R
import components.ErrorView
import components.LoadingIndicator
import theme.textSecondary

/**
 * The profile as its owner sees it. The edit rows open the profile form ([onEditProfile]) or the
 * matching roles ([onEditRoles]).
 */
@Composable
fun ProfileView(state: ProfileViewState, onEditProfile: () -> Unit, onEditRoles: () -> Unit) {
    // Loading is matched as an object by equality, while Error and Content carry data and are
    // matched by type.
    when (state) {
        ProfileViewState.Loading -> LoadingIndicator()
        is ProfileViewState.Error -> ErrorView(state.error, state.onRetry)
        is ProfileViewState.Content -> ProfileDetails(state.content, onEditProfile, onEditRoles)
    }
}

@Composable
private fun ProfileDetails(content: ProfileContent, onEditProfile: () -> Unit, onEditRoles: () -> Unit) {
    Column(
        Modifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The header is a 56 dp circle with the initials, next to the name, the keywords when any,
        // the phone number and, only when visible, the email.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .size(56.dp)
                    .background(MaterialTheme.colors.primary, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Text(content.nameInitials, color = MaterialTheme.colors.onPrimary, style = MaterialTheme.typography.h6)
            }
            Column(Modifier.padding(start = 16.dp)) {
                Text(content.name, style = MaterialTheme.typography.h6)
                if (content.keywords.isNotEmpty()) Text(content.keywords, style = MaterialTheme.typography.body2)
                Text(content.phoneNumber, style = MaterialTheme.typography.body2)
                if (content.email.isVisible) Text(content.email.value, style = MaterialTheme.typography.body2)
            }
        }
        EditRow(onEditProfile, ProfileComposables.editLinkLabel)
        if (content.bio.isNotEmpty()) Text(content.bio, style = MaterialTheme.typography.body1)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The visa line fills commentRes with the visa's name, or with an empty string when
            // nameRes is null. Its icon and text colour also come from the visa state.
            Image(painterResource(content.visa.iconRes), contentDescription = null, Modifier.size(20.dp))
            Text(
                stringResource(content.visa.commentRes, content.visa.nameRes?.let { stringResource(it) }.orEmpty()),
                Modifier.padding(start = 8.dp),
                color = colorResource(content.visa.colorRes),
            )
        }
        // Availability shows its date, formatted in the profile's zone, when there is one, and
        // otherwise its text.
        content.availability?.let { availability ->
            Detail(
                stringResource(R.string.profile_view_available),
                availability.date?.let { DateUtils.format(it, ProfileUtils.zone()) } ?: availability.text,
            )
        }
        // Each detail row needs its visibility flag and a value. Education also needs
        // showHighestEducation, and education and gender show nothing while their valueRes is
        // null.
        if (content.citizenshipInfo.isVisible && content.citizenshipInfo.name.isNotEmpty()) {
            Detail(stringResource(R.string.profile_form_citizenship), content.citizenshipInfo.name)
        }
        if (content.showHighestEducation && content.highestEducation.isVisible) {
            content.highestEducation.valueRes?.let { Detail(stringResource(R.string.profile_form_highest_education), stringResource(it)) }
        }
        if (content.dobInfo.isVisible && content.dobInfo.value.isNotEmpty()) {
            Detail(stringResource(R.string.profile_form_date_of_birth), content.dobInfo.value)
        }
        if (content.genderInfo.isVisible) {
            content.genderInfo.valueRes?.let { Detail(stringResource(R.string.profile_form_gender), stringResource(it)) }
        }
        // Job types and shifts are resource ids, each resolved and then joined with ", ", so two
        // ids read "first, second".
        if (content.jobTypeInfo.isVisible && content.jobTypeInfo.values.isNotEmpty()) {
            Detail(stringResource(R.string.profile_form_job_type_title), content.jobTypeInfo.values.map { stringResource(it) }.joinToString(", "))
        }
        if (content.showDesiredShifts && content.desiredShifts.isNotEmpty()) {
            Detail(stringResource(R.string.profile_view_shifts), content.desiredShifts.map { stringResource(it) }.joinToString(", "))
        }
        // The roles block, with its own edit link to onEditRoles, appears when either industries
        // or desired roles are to be shown. It lists the industries joined by commas.
        if (content.showIndustries || content.showDesiredJobRoles) {
            Divider()
            Detail(stringResource(R.string.role_categories_title_profile), content.myIndustries.joinToString(", "))
            EditRow(onEditRoles, ProfileComposables.editSkillsLabel)
        }
        Divider()
        Text(stringResource(R.string.profile_form_work_experience_title), style = MaterialTheme.typography.subtitle1)
        // The first-job message does not hide the entries below it; they are drawn either way.
        if (content.showEmploymentMessage) {
            Text(stringResource(R.string.profile_first_job), color = MaterialTheme.colors.textSecondary)
        }
        content.employmentHistoryEntries.forEach { entry ->
            Column {
                Text(entry.title, style = MaterialTheme.typography.body1, maxLines = 1)
                Text(entry.company, style = MaterialTheme.typography.body2)
                // Dates are the start and end, each formatted in the profile's zone and joined by
                // " - ". A missing end leaves only the start, and with neither date the line is
                // empty.
                Text(
                    listOfNotNull(entry.startDate, entry.endDate).joinToString(" - ") { DateUtils.format(it, ProfileUtils.zone()) },
                    style = MaterialTheme.typography.caption,
                    color = MaterialTheme.colors.textSecondary,
                )
            }
        }
        // The work edit link goes to the same onEditProfile as the link near the top.
        EditRow(onEditProfile, ProfileComposables.editWorkLabel)
        Divider()
        Text(stringResource(content.viewProfileButtonText.title), style = MaterialTheme.typography.subtitle1)
        // The closing title and button text both come from viewProfileButtonText, and the tap goes
        // to content.onViewProfileClicked instead of to a parameter.
        OutlinedButton(onClick = content.onViewProfileClicked) { Text(stringResource(content.viewProfileButtonText.button)) }
        Spacer(Modifier.height(24.dp))
    }
}

@Composable
private fun Detail(label: String, value: String) {
    // A secondary-coloured caption label is drawn over its value in body text.
    Column {
        Text(label, style = MaterialTheme.typography.caption, color = MaterialTheme.colors.textSecondary)
        Text(value, style = MaterialTheme.typography.body1)
    }
}

@Composable
private fun EditRow(onClick: () -> Unit, label: @Composable RowScope.() -> Unit) {
    // label is a RowScope content lambda passed straight in as the Row's content, so the whole
    // full-width row is the tap target for onClick.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        content = label,
    )
}
