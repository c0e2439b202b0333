/*
 * Draws the profile tab as a scrolling list of labelled rows built from the view model's current
 * state. Each row sends its tap straight to a view model method. The state decides which rows
 * appear and whether a loading indicator covers the list. The screen keeps no state of its own
 * beyond the scroll position.
 */
package myprofile

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvodex.android.R
import com.dorvodex.android.features.myprofile.presentation.MyProfileViewModel
import components.LoadingIndicator
import theme.ThemeColors

/** The profile tab: signing in or the profile, the country, settings, links, debug info, deleting the account and signing out. */
@Composable
fun MyProfileScreen(myProfileViewModel: MyProfileViewModel) {
    val state = myProfileViewModel.currentViewState
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            Text(
                stringResource(R.string.profile_tab_title),
                Modifier.padding(16.dp),
                style = MaterialTheme.typography.headlineSmall,
            )
            // A signed-in user gets one row, which refreshes their profile. A signed-out user gets
            // log in and sign up rows instead.
            if (state.isSignedIn) {
                MyProfileItem(R.string.profile_tab_view_profile, myProfileViewModel::refreshProfile)
            } else {
                MyProfileItem(R.string.profile_tab_log_in, myProfileViewModel::onLoginClicked)
                MyProfileItem(R.string.profile_tab_sign_up, myProfileViewModel::onSignUpClicked)
            }
            // The country row appears only when the state allows choosing a country. It is the
            // only row with an icon, taken from the state.
            if (state.allowCountrySelection) {
                MyProfileItem(R.string.profile_tab_country, myProfileViewModel::onCountrySelectorClicked, state.countryIconResId)
            }
            // These four rows show whatever the state, signed in or not.
            MyProfileItem(R.string.profile_tab_notifications, myProfileViewModel::onNotificationSettingsClicked)
            MyProfileItem(R.string.profile_tab_terms, myProfileViewModel::onTermsClicked)
            MyProfileItem(R.string.profile_tab_privacy, myProfileViewModel::onPrivacyPolicyClicked)
            MyProfileItem(R.string.profile_tab_debug_info, myProfileViewModel::onDebugInfoClicked)
            // Delete account and sign out come after the rows every user sees, so they close the
            // list and only a signed-in user gets them.
            if (state.isSignedIn) {
                MyProfileItem(R.string.profile_tab_delete_account, myProfileViewModel::onDeleteAccountClicked)
                MyProfileItem(R.string.profile_tab_sign_out, myProfileViewModel::onSignOutClicked)
            }
        }
        // The indicator is drawn after the column in the same Box, so it lies over the rows while
        // the state is loading.
        if (state.isLoading) LoadingIndicator(ThemeColors.loadingScrim)
    }
}

@Composable
private fun MyProfileItem(@StringRes label: Int, onClick: () -> Unit, @DrawableRes icon: Int? = null) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(stringResource(label), Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        // The icon has no content description, so accessibility services read only the label.
        icon?.let { Image(painterResource(it), contentDescription = null, modifier = Modifier.size(24.dp)) }
    }
    HorizontalDivider()
}
