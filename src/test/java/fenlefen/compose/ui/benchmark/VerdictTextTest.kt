/*
 * Renders the results of verdictText and warningText in a Column and checks the exact English
 * strings. The numbers from Verdict.Faster, Verdict.Disagree and Warning.Unbalanced must appear in
 * the sentences.
 */
package fenlefen.compose.ui.benchmark

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import fenlefen.compose.sessions.Benchmark.Verdict
import fenlefen.compose.sessions.Benchmark.Warning

@RunWith(RobolectricTestRunner::class)
class VerdictTextTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun verdictsAndWarningsReadWithTheirNumbers() {
        rule.setContent {
            Column {
                // Faster(12) reads as a percentage in favour of B.
                Text(verdictText(Verdict.Faster(12)))
                Text(verdictText(Verdict.Disagree(faster = 2, slower = 1)))
                // Unbalanced(3, 2): the first count belongs to A and the second to B.
                Text(warningText(Warning.Unbalanced(3, 2)))
            }
        }
        rule.onNodeWithText("B is 12% faster").assertIsDisplayed()
        rule.onNodeWithText("No clear result: 2 pairs faster, 1 slower").assertIsDisplayed()
        rule.onNodeWithText("A has 3 runs and B 2").assertIsDisplayed()
    }
}
