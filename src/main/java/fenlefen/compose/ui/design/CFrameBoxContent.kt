/*
 * Lays out one frame inside a constraints box. Background art is drawn first, then a padded column
 * where screen content takes all height left after the hint legend, then the optional overlay.
 */
package fenlefen.compose.ui.design

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Body of the frame: an art background behind a safe-area-padded column whose screen content fills
 * the space above a [CHints] legend, with an optional [overlay] drawn above everything.
 */
internal class CFrameBoxContent(
    private val art: Any?,
    private val overlay: (@Composable BoxScope.() -> Unit)?,
    private val withMenu: List<XdHint>,
    private val content: @Composable BoxScope.(openGuide: () -> Unit) -> Unit,
    private val openGuide: () -> Unit,
    ) {

    @Composable
    fun BoxWithConstraintsScope.Content() {
        CBackground(art)
        // The padding limits the column to the inset sides picked by part, while the background
        // still fills the whole box.
        Column(
            Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing.part(true, end = true, bottom = true)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // weight(1f) gives content the height left after CHints is measured, which keeps the
            // legend at the bottom.
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                content(openGuide)
            }
            CHints(withMenu)
        }
        // Drawn last so it stacks above the background and column; it receives this scope as its
        // BoxScope.
        overlay?.invoke(this)
    }
}
