package ui.app

import U0.i_2

/**
 * Lets a modifier chain stay fluent; when the condition is false the receiver comes back unchanged
 * and the builder is never run.
 */
internal fun i_2.applyModifierIf(condition: Boolean, modifier: i_2.() -> i_2): i_2 {
    return if (condition) {
        f(modifier(i_2))
    } else {
        this
    }
}
