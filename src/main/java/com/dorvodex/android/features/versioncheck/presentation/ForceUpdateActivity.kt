package com.dorvodex.android.features.versioncheck.presentation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvodex.android.R
import theme.AppTheme

/** Says that this app version is no longer accepted and opens the app's store page to update it. */
class ForceUpdateActivity : Hilt_ForceUpdateActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val minimumVersion = intent.getStringExtra(EXTRA_MINIMUM_VERSION)
        setContent {
            AppTheme {
                Surface(Modifier.fillMaxSize()) {
                    Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                        Text(stringResource(R.string.force_update_title), style = MaterialTheme.typography.headlineSmall)
                        Text(stringResource(R.string.force_update_message))
                        minimumVersion?.let { Text(stringResource(R.string.force_update_minimum_version, it)) }
                        Button(onClick = ::openStore) { Text(stringResource(R.string.force_update_button)) }
                    }
                }
            }
        }
    }

    private fun openStore() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + packageName)))
    }

    companion object {
        private const val EXTRA_MINIMUM_VERSION = "minimum_version"
        private const val STORE_URL = "https://play.google.com/store/apps/details?id="

        fun createIntent(context: Context, minimumVersion: String?): Intent =
            Intent(context, ForceUpdateActivity::class.java)
                .putExtra(EXTRA_MINIMUM_VERSION, minimumVersion)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
}
