package metrics

import com.dorvodex.android.domain.UserInfo

/**
 * The analytics identity of the person using the app: set on sign-in, reset on sign-out.
 */
interface Analytics {
    /**
     * Sets the identity later events are sent under.
     */
    fun setUser(user: UserInfo)

    /**
     * Forgets the identity set by setUser.
     */
    fun reset()
}
