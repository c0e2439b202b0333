/*
 * hasContent is true when e(), f() or d() is non-null, or c() is non-empty.
 */
package rum.support

import n6.g_2

internal val g_2.hasContent: Boolean
    get() {
        return (e() != null) || (f() != null) || (d() != null) || (c().isNotEmpty())
    }
