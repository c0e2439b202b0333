package app.jobs.presentation

import com.dorvodex.android.ng.domain.SourcePage

/** The page a job's detail was last opened from. */
data class AppliedJobCard(val sourcePage: SourcePage)
