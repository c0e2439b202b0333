package views

import android.view.View

/**
 * Base of the helpers bound to one view.
 */
open class ViewHelper(val view: View)
