/*
 * Builds the content of the saved and applied tabs from the tab and the callbacks both tabs share.
 */
package mappers

import callbacks.JobTabsCallbacks
import javax.inject.Inject
import jobs.JobsTab
import tabs.TabContent

class JobTabsMapper @Inject constructor() {
    fun mapSavedJobs(callbacks: JobTabsCallbacks) = TabContent(JobsTab.SavedJobs, callbacks)

    fun mapAppliedJobs(callbacks: JobTabsCallbacks) = TabContent(JobsTab.AppliedJobs, callbacks)
}
