/*
 * Runs the library screen over a real view model that has no games folder, and walks the first-run
 * assistant from Welcome to Done. It checks that no UI mode is stored until Done is pressed.
 */
package fenlefen.compose.ui.library

import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import fenlefen.compose.compatibility.CompatCatalogStore
import fenlefen.compose.data.GameRepository
import fenlefen.compose.settings.UiModeStore
import fenlefen.compose.ui.design.InputMode
import fenlefen.compose.ui.design.XdTheme
import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** With no games folder the library opens the first-run assistant; Done closes it and stores a UI mode. */
@RunWith(RobolectricTestRunner::class)
class FirstRunAssistantTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun stepsAdvanceAndDoneClosesAndWritesTheUiMode() {
        // The activity from the rule gives the view model and UiModeStore a real context.
        val context = rule.activity
        // The repository starts empty under filesDir; the catalog store's lambdas return nothing
        // or throw "offline", so the test needs no network.
        val vm = GameLibraryViewModel(
            context,
            GameRepository(File(context.filesDir, "library")),
            CompatCatalogStore(File(context.filesDir, "catalog.json"), { null }, { error("offline") }),
        )
        rule.setContent {
            XdTheme(InputMode.TOUCH) { GameLibraryScreen(vm, { _, _ -> }, {}, mutableStateOf(false)) }
        }
        rule.waitUntil(10_000) { shown("Welcome") }
        // No UI mode is stored before Done.
        assertFalse(UiModeStore.isChosen(context))
        rule.onNodeWithText("Continue").performClick()
        rule.waitUntil(5_000) { shown("Choose the folder that holds your games. The library scans it and its subfolders.") }
        assertFalse(shown("Welcome"))
        // Three more steps lie between the folder step and the input mode step.
        repeat(3) { rule.onNodeWithText("Continue").performClick() }
        rule.waitUntil(5_000) { shown("Input mode") }
        rule.onNodeWithText("Done").performClick()
        rule.waitUntil(5_000) { !shown("Input mode") }
        // Done closes the assistant and stores the choice.
        assertTrue(UiModeStore.isChosen(context))
    }
}
