/*
 * A frame that keeps its child clear of the TV's edges: it pads the child by the same percentage
 * of its width and height on both sides, and applies it again when its size changes.
 */
package fenlefen.compose.core

import android.content.Context
import android.widget.FrameLayout

class OverscanFrame(context: Context) : FrameLayout(context) {
    private var percent = 0f

    fun setPercent(value: Float) {
        percent = value
        apply(width, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        apply(w, h)
    }

    private fun apply(w: Int, h: Int) {
        val (x, y) = TvMargin.padding(w, h, percent)
        if (paddingLeft != x || paddingTop != y || paddingRight != x || paddingBottom != y) {
            // Posted, because padding changed during layout only takes effect on the next pass.
            post { setPadding(x, y, x, y) }
        }
    }
}
