/*
 * Hosts the Compose search flow: onCreate picks a start destination from the Intent and hands it,
 * with the Hilt-injected dependencies, to SearchGraph. When a SearchInputs value is under the
 * "PARAMS" extra, the graph opens on the results screen; otherwise it opens on the search form.
 * The companion builders create the Intents this activity reads, and intentForEvent goes through
 * intentForInputs so both put the same extra.
 */
package com.dorvodex.android.features.searchresults.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.compose.setContent
import app.auth.FacebookAuthProvider
import app.auth.GoogleAuthProvider
import app.browser.BrowserLauncher
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.ng.domain.Screen
import dagger.hilt.android.AndroidEntryPoint
import app.events.FireSearchEvent
import java.time.Clock
import javax.inject.Inject
import search.ui.SearchGraphContext
import analytics.Analytics

@AndroidEntryPoint
class NewSearchActivity : SearchResultsBaseActivity() {
    @Inject
    lateinit var chromeTabManager: BrowserLauncher

    @Inject
    lateinit var analytics: Analytics

    @Inject
    lateinit var facebookAuthProvider: FacebookAuthProvider

    @Inject
    lateinit var googleAuthProvider: GoogleAuthProvider

    @Inject
    lateinit var clock: Clock

    override fun onCreate(savedInstanceState: Bundle?) {
        // Hilt injects the lateinit fields during super.onCreate, so they must not be read before
        // this call.
        super.onCreate(savedInstanceState)

        // Presence of the key alone decides the screen, and the !! means an Intent carrying the
        // key must also hold a SearchInputs value under it.
        val destination = if (intent.hasExtra("PARAMS")) {
            val params = intent.getParcelableExtra<SearchInputs>("PARAMS")!!
            SearchDestinations.SearchResultsScreen(params)
        } else {
            SearchDestinations.SearchFormScreen(false)
        }
        setContent {
            SearchGraph(
                graphContext = SearchGraphContext(
                    activity = this,
                    parentFragmentManager = supportFragmentManager,
                    chromeTabManager = chromeTabManager,
                    facebookAuthProvider = facebookAuthProvider,
                    googleAuthProvider = googleAuthProvider,
                    lifecycle = lifecycle,
                    clock = clock,
                    searchAnalyticsHandler = analytics
                ),
                destination = destination
            )
        }
    }

    companion object {

        fun intentForScreen(context: Context, sourceScreen: Screen): Intent {
            return Intent(context, NewSearchActivity::class.java).apply {
                putExtra("SOURCE_SCREEN", sourceScreen as Parcelable)
                // CLEAR_TOP removes activities above an existing instance of this activity in the
                // task.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }

        /**
         * The new SearchInputs leaves pageUrl at its default of null.
         */
        fun intentForEvent(context: Context, event: FireSearchEvent): Intent {
            return intentForInputs(
                context,
                SearchInputs(event.params.params, event.params.context)
            )
        }

        fun intentForInputs(
            context: Context,
            searchInputs: SearchInputs
        ): Intent {
            return Intent(context, NewSearchActivity::class.java).apply {
                putExtra("PARAMS", searchInputs)
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }
    }
}
