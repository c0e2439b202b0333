/*
 * Formats a string resource whose arguments are themselves string resource ids; each id is
 * resolved to text before formatting.
 */
package app.extensions

import android.content.Context
import androidx.annotation.StringRes

fun Context.formatResourceList(@StringRes resId: Int, args: List<Number>): CharSequence {
    // Each Number is truncated by toInt before being used as an id.
    return getString(resId, *args.map { getString(it.toInt()) }.toTypedArray())
}

fun Context.formatResourceArray(@StringRes resId: Int, vararg arg: Int): CharSequence {
    return getString(resId, *arg.map { getString(it) }.toTypedArray())
}
