/*
 * Builds a fully qualified class name from a ComponentName, and turns any object into a label: a
 * component name, the string itself, or a class name.
 */
package rum.support

import android.content.ComponentName

internal val ComponentName.qualifiedClassName: String
    get() {
        return when {
            packageName.isEmpty() -> {
                className
            }
            className.startsWith("$packageName.") -> {
                className
            }
            // A dotted name such as "x.Main" is kept as is; only a bare "Main" under package "p.q"
            // becomes "p.q.Main".
            className.contains('.') -> {
                className
            }
            else -> "$packageName.$className"
        }
    }

internal fun Any.describeComponent(): String {

    val result = when (this) {

        is Z2.a_2.b_2 -> {
            W()?.qualifiedClassName ?: "Unknown"
        }

        is String -> {
            this
        }

        else -> {
            // canonicalName is null for anonymous and local classes, hence the simpleName
            // fallback.
            javaClass.canonicalName ?: javaClass.simpleName
        }
    }

    return result
}
