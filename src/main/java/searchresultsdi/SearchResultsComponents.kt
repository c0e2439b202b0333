package searchresultsdi

import com.dorvodex.android.features.searchresults.presentation.NewSearchActivity

/** Injects the Compose search activity; the activity component extends it. */
interface NewSearchComponent {
    fun injectNewSearchActivity(activity: NewSearchActivity)
}
