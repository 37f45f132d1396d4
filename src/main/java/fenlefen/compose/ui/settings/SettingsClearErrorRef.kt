/*
 * A hand-written bound, zero-argument reference to the view model's clearError, carrying the
 * receiver, name and JVM signature that FunctionReferenceImpl holds.
 */
package fenlefen.compose.ui.settings

import kotlin.jvm.internal.FunctionReferenceImpl
import fenlefen.compose.settings.SettingsViewModel

/**
 * Bound reference to [SettingsViewModel.clearError], usable as a `() -> Unit` callback.
 */
internal class SettingsClearErrorRef (receiver: Any) :
    FunctionReferenceImpl(
        /* arity = */ 0,
        /* receiver = */ receiver,
        /* owner = */ SettingsViewModel::class.java,
        /* name = */ "clearError",
        /* signature = */ "clearError()V",
        /* flags = */ 0,
    ),
    () -> Unit {
    /**
     * Casts the stored receiver on each call, so a receiver that is not a SettingsViewModel fails
     * here rather than at construction.
     */
    override operator fun invoke() {
        (receiver as SettingsViewModel).clearError()
    }

}
