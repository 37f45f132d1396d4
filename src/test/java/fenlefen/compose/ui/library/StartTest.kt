/*
 * Checks two things. On a fresh install the app opens on the library with its no-folder message.
 * backOnce pops only the screen it was made for, even when it is called twice in a row. The second
 * test builds a two-route NavHost, navigates to "game_folders", and then calls that screen's back
 * callback twice in one idle pass.
 */
package fenlefen.compose.ui.library

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import fenlefen.compose.MainActivity
import fenlefen.compose.R
import fenlefen.compose.ui.backOnce
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * This rule launches MainActivity itself, with no library preferences written beforehand.
     */
    @get:Rule val app = createAndroidComposeRule<MainActivity>()

    @Test fun theAppStartsOnTheLibrary() {
        // No folder is set on a new install: the library says so.
        app.onNodeWithText(app.activity.getString(R.string.lib_no_folder)).assertIsDisplayed()
    }
}

@RunWith(RobolectricTestRunner::class)
class BackOnceTest {
    @get:Rule val rule = createComposeRule()

    @Test fun backOncePopsOnlyTheScreenItBelongsTo() {
        lateinit var nav: NavHostController
        // Starts as a no-op and is replaced when the "game_folders" entry composes.
        var back: () -> Unit = {}
        rule.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = "library") {
                composable("library") {}
                // The callback is bound to this back stack entry, so it can tell whether its own
                // screen is still the one resumed.
                composable("game_folders") { entry -> back = backOnce(entry, nav) }
            }
        }
        rule.runOnIdle { nav.navigate("game_folders") }
        // A double tap: the second call comes after the screen has left RESUMED.
        rule.runOnIdle { back(); back() }
        // Only one pop happened, so the library route is current again.
        rule.runOnIdle { assertEquals("library", nav.currentDestination?.route) }
    }
}
