/*
 * Passes activity results and source-page open requests on to observers. onActivityResult wraps
 * the raw result and offers it to a channel that is exposed as LiveData. openSourcePage wraps a
 * SourcePage in an AppliedJobCard, keeps it in page and emits it on events.
 */
package app.jobs.presentation

import activityresult.ActivityResult
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.dorvodex.android.ng.domain.SourcePage
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import livedata.ActivityResultChannel

class SourcePageViewModel : ViewModel() {

    private val activityResultChannel = ActivityResultChannel()
    val activityResults: LiveData<ActivityResult> = activityResultChannel

    /**
     * With one buffered slot and DROP_OLDEST, tryEmit always succeeds without suspending, and a
     * lagging collector keeps only the newest card.
     */
    var events = MutableSharedFlow<AppliedJobCard>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
        private set

    var page: AppliedJobCard? = null
        private set

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activityResultChannel.offer(ActivityResult(requestCode, resultCode, data))
    }

    fun openSourcePage(sourcePage: SourcePage) {
        AppliedJobCard(sourcePage).also {
            page = it
            events.tryEmit(it)
        }
    }
}
