package fenlefen.compose.ui.theme

import androidx.compose.ui.unit.Density
import org.junit.Assert.assertEquals
import org.junit.Test

class UiScalingTest {
    @Test
    fun enlargingStopsAtTheRungThatKeepsTheShortestEdgeUsable() {
        // 360 dp / 320 dp allows 1.125: the highest rung under it is 1.10.
        assertEquals(1.10f, UiScaling.fittingSize(1.30f, 360), 0f)
        assertEquals(1.30f, UiScaling.fittingSize(1.30f, 600), 0f)
        // Too small for any enlargement, and shrinking is never limited.
        assertEquals(1f, UiScaling.fittingSize(1.20f, 300), 0f)
        assertEquals(0.85f, UiScaling.fittingSize(0.85f, 300), 0f)
    }

    @Test
    fun textIsLimitedAgainstTheSystemFontScale() {
        assertEquals(1.50f, UiScaling.fittingText(1.50f, 1f), 0f)
        assertEquals(1.30f, UiScaling.fittingText(1.50f, 1.5f), 0f)
        val d = UiScaling.density(Density(2f, 1f), UiScale(1.10f, 1.15f), 411f)
        assertEquals(2.2f, d.density, 1e-5f)
        assertEquals(1.15f, d.fontScale, 1e-5f)
    }
}
