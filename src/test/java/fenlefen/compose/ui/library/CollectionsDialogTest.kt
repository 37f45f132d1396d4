/*
 * Checks the collections dialog's two limits. One is the number of collections, which decides
 * whether the name field is shown; the other is the name length, which is cut as the user types.
 */
package fenlefen.compose.ui.library

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import fenlefen.compose.data.GameCollection
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CollectionsDialogTest {
    @get:Rule val rule = createComposeRule()

    /** Names are cut to 40 characters as typed; at 50 collections no new one can be made. */
    @Test
    fun namesStopAt40AndCollectionsAt50() {
        // At 50 collections the dialog shows no text field, so no new name can be typed.
        val collections = mutableStateOf(List(50) { GameCollection("c$it") })
        val created = mutableListOf<String>()
        rule.setContent {
            CollectionsDialog("Halo 3", "4D5307E6", collections.value, { _, _ -> }, { created += it }, {}, {})
        }
        rule.onNode(hasSetTextAction()).assertDoesNotExist()

        // Dropping to 49 recomposes the dialog and brings the field back.
        collections.value = List(49) { GameCollection("c$it") }
        // 45 characters are typed; only 40 are kept.
        rule.onNode(hasSetTextAction()).performTextInput("x".repeat(45))
        val text = rule.onNode(hasSetTextAction()).fetchSemanticsNode().config[SemanticsProperties.EditableText].text
        assertEquals(40, text.length)
        rule.onNodeWithText("Create").performClick()
        // Create passes the 40-character name to the creation callback once.
        assertEquals(listOf("x".repeat(40)), created)
    }
}
