/*
 * Appends the chain that the block builds on a fresh Modifier only when the condition holds;
 * otherwise it returns the receiver unchanged.
 */
package ui.app

import androidx.compose.ui.Modifier

internal fun Modifier.applyModifierIf(condition: Boolean, modifier: Modifier.() -> Modifier): Modifier {
    return if (condition) {
        then(modifier(Modifier))
    } else {
        this
    }
}
