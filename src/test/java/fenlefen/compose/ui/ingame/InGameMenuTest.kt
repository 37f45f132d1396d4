/*
 * Renders the in-game menu on its own inside the app theme and checks two of its views. One is the
 * log picker when there is nothing to share; the other is the performance panel's text for a fixed
 * snapshot. The menu helper fills InGameMenu's many parameters with empty lists, constants or
 * no-op lambdas, so only the MenuState, the panel sections and the close callback differ between
 * tests.
 */
package fenlefen.compose.ui.ingame

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import fenlefen.compose.core.PerformancePanel
import fenlefen.compose.core.ThermalWatch
import fenlefen.compose.ui.design.InputMode
import fenlefen.compose.ui.design.XdTheme
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The in-game menu's log picker and performance panel, as the host draws them. */
@RunWith(RobolectricTestRunner::class)
class InGameMenuTest {
    @get:Rule val rule = createComposeRule()

    /**
     * panel is a composable lambda that is invoked inside setContent, because its sections come
     * from composable code such as performancePanelSections.
     */
    private fun menu(state: MenuState, panel: @androidx.compose.runtime.Composable () -> List<PanelSection> = { emptyList() }, onClose: () -> Unit = {}) =
        rule.setContent {
            XdTheme(InputMode.TOUCH) {
                InGameMenu(
                    state, emptyList(), { false }, 0, { null }, panel(), {}, {}, { _, _ -> }, { _, _ -> }, { _, _ -> }, {}, {}, {}, onClose,
                )
            }
        }

    @Test
    fun theLogPickerWithNoSessionSaysSoAndCloses() {
        var closed = false
        menu(MenuState(open = true, pickLogSession = true), onClose = { closed = true })
        rule.onNodeWithText("There are no diagnostics to share yet.").assertExists()
        rule.onNodeWithText("Close").performClick()
        // Close reaches the onClose that was passed in.
        assertTrue(closed)
    }

    @Test
    fun thePerformancePanelStatesEachBoundOnce() {
        val snapshot = PerformancePanel.Snapshot(
            PerformancePanel.Recent(17, 33, false), 10, 60, 55, PerformancePanel.Run(33), null, null, null, null,
            ThermalWatch.Level.OK, null, emptyList(), 0, emptyList(),
        )
        // The panel's sections are built from the fixed snapshot while the menu shows its HUD
        // page.
        menu(MenuState(open = true, page = InGamePage.HUD), panel = { performancePanelSections(snapshot) })
        // The recent values 17 and 33 appear as upper bounds for the median and p99.
        rule.onNodeWithText("Last 10 s: median < 17 ms, p99 < 33 ms").assertExists()
        // Each bound is written once with "<", and no line repeats it as "under <".
        assertTrue(rule.onAllNodes(hasText("under <", substring = true)).fetchSemanticsNodes().isEmpty())
    }
}
