package com.dorvodex.android.features.myjobs.presentation

import android.os.Bundle
import androidx.activity.compose.setContent
import app.myjobs.screen.StatusesScreen
import com.dorvodex.android.presentation.activities.BaseActivity
import theme.PdpaSurface

/**
 * The legend of the application statuses that the applied jobs list links to.
 */
class HelpActivity : BaseActivity() {
    /**
     * Closing the legend only finishes this activity, returning to whatever opened it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PdpaSurface(isDashboardPage = false) {
                StatusesScreen(onClose = ::finish)
            }
        }
    }
}
