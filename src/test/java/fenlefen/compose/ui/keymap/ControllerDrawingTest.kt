/*
 * Checks that when a button of the controller drawing takes focus, its number reaches onFocus
 * once. The label lambdas add a prefix to each button's index, so every node's description can be
 * predicted.
 */
package fenlefen.compose.ui.keymap

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.requestFocus
import fenlefen.compose.ui.design.InputMode
import fenlefen.compose.ui.design.XdTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ControllerDrawingTest {
    @get:Rule val rule = createComposeRule()

    @Test fun aButtonThatTakesFocusIsReported() {
        val focused = mutableListOf<Int>()
        rule.setContent {
            XdTheme(InputMode.CONTROLLER) {
                // Every button is drawn in the USUAL state, and selecting a button does nothing.
                ControllerDrawing({ "B$it" }, { "K$it" }, { ButtonState.USUAL }, onSelect = {}, onFocus = { focused += it })
            }
        }
        // The label and the key joined by ": " give "B5: K5", which finds button 5.
        rule.onNodeWithContentDescription("B5: K5").requestFocus()
        rule.waitForIdle()
        // One focus change produces exactly one report, for button 5.
        assertEquals(listOf(5), focused)
    }
}
