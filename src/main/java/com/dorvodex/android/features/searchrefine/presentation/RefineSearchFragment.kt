/*
 * Shows the refine screen in a Compose view and acts on the view model's events. A refined search
 * starts SearchActivity with the new params and SourcePage.Facet as its search context. Going back
 * pops the parent fragment manager's back stack. The screen itself is drawn from the view model's
 * viewState.
 */
package com.dorvodex.android.features.searchrefine.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.features.searchresults.presentation.SearchActivity
import com.dorvodex.android.ng.domain.SearchContext
import com.dorvodex.android.ng.domain.SourcePage
import effect.EffectHandler
import theme.AppTheme

/**
 * Refine over the legacy results: a refined search goes back to the search activity, which shows
 * its results in place of this screen; back just closes it.
 */
class RefineSearchFragment : Hilt_RefineSearchFragment() {

    private val viewModel: SearchRefineViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            // The composition is disposed with the fragment's view, not the fragment, so it does
            // not outlive the view it draws into.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnLifecycleDestroyed(viewLifecycleOwner))
            setContent {
                AppTheme {
                    // The view model's events are handed to EffectHandler together with the view
                    // lifecycle, and this lambda handles each action it passes on.
                    EffectHandler(viewLifecycleOwner.lifecycle, viewModel.events) { action ->
                        when (action) {
                            is SearchRefineViewModel.RefineAction.RefineSearch -> startActivity(
                                SearchActivity.intentForInputs(
                                    requireContext(),
                                    SearchInputs(action.searchParams, SearchContext(SourcePage.Facet)),
                                ),
                            )
                            // popBackStack removes the top entry of the parent's back stack and
                            // does nothing when that stack is empty.
                            SearchRefineViewModel.RefineAction.GoBack -> parentFragmentManager.popBackStack()
                        }
                    }
                    RefineSearchScreen(viewModel.viewState)
                }
            }
        }
}
