/*
 * Short messages at the edge of the screen. XdToastState holds the one toast showing; show may be
 * called from any handler and always puts the new message up at once, with a fresh id, in place of
 * the one before. XdToastHost draws the current toast, animates it in and out, and takes it down
 * after a timeout or when its action is used.
 */
package fenlefen.compose.ui.design

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.delay

/** One message; [id] is unique per [XdToastState.show] call. */
class XdToast(
    val id: Long,
    val message: String,
    val actionLabel: String?,
    val onAction: (() -> Unit)?,
)

@Stable
class XdToastState {
    private val ids = AtomicLong()

    /** The toast on screen, or null. */
    var current: XdToast? by mutableStateOf(null)
        private set

    /** Shows [message] now, replacing any toast still up; [onAction] runs when [actionLabel] is tapped. */
    fun show(message: String, actionLabel: String? = null, onAction: (() -> Unit)? = null) {
        current = XdToast(ids.incrementAndGet(), message, actionLabel, onAction)
    }

    /** Takes down the toast [id] if it is still the current one; a newer toast stays. */
    fun dismiss(id: Long) {
        if (current?.id == id) current = null
    }
}

/** The toast state of the screen; the default one has no host, so its toasts are never drawn. */
val LocalXdToast = staticCompositionLocalOf { XdToastState() }

/** Draws [state]'s current toast; plain toasts stay 3.5 s, toasts with an action 6 s. */
@Composable
fun XdToastHost(state: XdToastState, modifier: Modifier = Modifier) {
    val toast = state.current
    LaunchedEffect(toast?.id) {
        if (toast == null) return@LaunchedEffect
        delay(if (toast.actionLabel != null) 6000 else 3500)
        state.dismiss(toast.id)
    }
    AnimatedContent(
        targetState = toast,
        modifier = modifier,
        transitionSpec = {
            (fadeIn() + slideInVertically { -it / 2 }) togetherWith (fadeOut() + slideOutVertically { -it / 2 })
        },
        contentKey = { it?.id },
        label = "toast",
    ) { t ->
        if (t != null) ToastPill(t) { state.dismiss(t.id) }
    }
}

@Composable
private fun ToastPill(toast: XdToast, onDone: () -> Unit) {
    val c = Xd.colors
    val shape = RoundedCornerShape(12.dp)
    Row(
        Modifier
            .widthIn(max = 560.dp)
            .padding(horizontal = 16.dp)
            .clip(shape)
            .background(c.solid(c.sheet))
            .border(1.dp, c.line2, shape)
            .padding(start = 16.dp, end = 8.dp, top = 10.dp, bottom = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(toast.message, color = c.fg, style = XdText.label, modifier = Modifier.weight(1f, fill = false))
        val action = toast.onAction
        if (toast.actionLabel != null && action != null) {
            Text(
                toast.actionLabel,
                color = c.acc,
                style = XdText.label,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable { action(); onDone() }
                    .padding(horizontal = 8.dp, vertical = 4.dp),
            )
        }
    }
}
