package tabs

import callbacks.JobTabsCallbacks
import jobs.JobsTab

/**
 * The My Jobs tab shown, and whom it tells when it comes into view and leaves it.
 */
data class TabContent(val tab: JobsTab, val callbacks: JobTabsCallbacks)
