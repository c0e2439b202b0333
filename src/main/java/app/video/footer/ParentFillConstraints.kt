/*
 * Links every edge of an element to the matching parent edge, which centers it vertically and
 * horizontally within the parent.
 */
package app.video.footer

import androidx.constraintlayout.compose.ConstrainScope

object ParentFillConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        with(constrainScope) {
            bottom.linkTo(parent.bottom)
            top.linkTo(parent.top)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }
    }
}
