/*
 * Places an element just below the given reference by linking its top to that reference's bottom,
 * and centers it horizontally within the parent.
 */
package app.video.footer

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class LabelConstraints(private val aboveReference: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        with(constrainScope) {
            top.linkTo(aboveReference.bottom)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }
    }
}
