package dispatchers

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The dispatchers the app runs its coroutines on: io for network, disk and blocking calls, main
 * for the UI.
 */
class AppDispatchers {
    /**
     * io shares threads with Default and allows up to 64 threads by default.
     */
    val io: CoroutineDispatcher = Dispatchers.IO
    val main: CoroutineDispatcher = Dispatchers.Main
}
