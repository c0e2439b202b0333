/*
 * Turns each saved query change into an outcome, Saved for a non-null query and Unsaved otherwise,
 * and queues it in a buffered channel that the screen drains as a single-collector flow.
 */
package app.evleren.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.evleren.domain.EvleRenData
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import javax.inject.Inject

class NavigationEventsViewModel @Inject constructor(
    private val evleRenUseCase: EvleRenData
) : ViewModel() {
    /**
     * Buffered so outcomes emitted before the screen starts collecting are kept.
     */
    private val eventChannel = Channel<SaveOutcome>(Channel.BUFFERED)

    val events: Flow<SaveOutcome>
        get() = eventChannel.receiveAsFlow()

    init {
        viewModelScope.launch {
            evleRenUseCase
                .savedQueryChanges()
                .collect { savedQuery ->
                    val event = if (savedQuery != null) SaveOutcome.Saved else SaveOutcome.Unsaved
                    eventChannel.trySend(event)
                }
        }
    }
}
