// Stand-in for the SOL SDK, this product's own search-and-listing event SDK, which can't be had
// here. It keeps its configuration, its user and the events it is given in memory, where a run or a
// test reads them (`config`, `userId`, `tracked`); with no SOL back end, nothing is sent.
package sol

import android.content.Context

class SolConfig(
    val context: Context,
    val baseUrl: String,
    val partnerId: String,
    val userId: String,
    val applicationVersionName: String,
)

enum class EventType {
    IMPRESSION,
    CLICK,
}

class SolEvent(val type: EventType, private val values: Map<String, Any?>) {
    fun params(): Map<String, Any?> = values

    fun toLogString(): String = "${type.name} $values"
}

data class UserId(val value: String)

object UserIdFactory {
    fun create(userId: String): UserId = UserId(userId)
}

object SolSdk {
    var config: SolConfig? = null
        private set
    var userId: UserId? = null
        private set
    private val events = mutableListOf<SolEvent>()

    val tracked: List<SolEvent>
        get() = synchronized(events) { events.toList() }

    fun init(config: SolConfig) {
        this.config = config
    }

    fun track(event: SolEvent) {
        synchronized(events) { events.add(event) }
    }

    fun setUserId(userId: UserId) {
        this.userId = userId
    }

    fun clearUserId() {
        userId = null
    }
}
