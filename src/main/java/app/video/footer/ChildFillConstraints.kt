/*
 * Links the top, bottom, start and end of an element to the matching parent edges, which centers
 * it in both axes.
 */
package app.video.footer

import androidx.constraintlayout.compose.ConstrainScope

object ChildFillConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        with(constrainScope) {
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }
    }
}
