package app.text

import android.content.res.Resources
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes

/** The plural for [quantity], or the [zeroRes] string when it is 0 (plurals have no zero in English). */
fun Resources.getQuantityStringWithZero(@StringRes zeroRes: Int, @PluralsRes pluralRes: Int, quantity: Int, vararg formatArgs: Any): String =
    if (quantity == 0) getString(zeroRes) else getQuantityString(pluralRes, quantity, *formatArgs)
