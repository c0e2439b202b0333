/*
 * Names a fragment's screen after the simple name of its runtime class.
 */
package events

import androidx.fragment.app.Fragment

fun Fragment.screenNameOf(): ScreenName {
    return ScreenName(this::class)
}
