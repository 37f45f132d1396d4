package fenlefen.compose.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Provides lambda expressions used by Compose.
 */
object `ComposableSingletons$UpdateChannelSectionKt` {
    /**
     * Remembered composable lambda instance for the update channel section.
     */
    @Suppress("UNCHECKED_CAST")
    internal val lambda_1: Function2<Composer, Int, Unit> =
        composableLambdaInstance(969198124, false, UpdateChannelSection1) as Function2<Composer, Int, Unit>
}
