/*
 * Binds the consent layout's message text and agree button, inflating the layout into an optional
 * parent.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dorvodex.android.R

/** View binding of layout/gdpr. */
class GdprBinding private constructor(
    private val rootView: View,
    val gdprMessageText: TextView,
    val agreeButton: Button,
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): GdprBinding {
            // With attachToParent true, inflate returns the parent itself, so the root kept here
            // is then the parent and the id lookups search all of it.
            val root = inflater.inflate(R.layout.gdpr, parent, attachToParent)
            return GdprBinding(root, root.findViewById(R.id.gdprMessageText), root.findViewById(R.id.agreeButton))
        }
    }
}
