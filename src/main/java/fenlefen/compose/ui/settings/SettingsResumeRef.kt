/*
 * A hand-written bound, zero-argument reference to the view model's onResume, carrying the
 * receiver, name and JVM signature that FunctionReferenceImpl holds.
 */
package fenlefen.compose.ui.settings

import kotlin.jvm.internal.FunctionReferenceImpl
import fenlefen.compose.settings.SettingsViewModel

/**
 * Bound reference to [SettingsViewModel.onResume], usable as a `() -> Unit` callback.
 */
internal class SettingsResumeRef (receiver: Any) :
    FunctionReferenceImpl(
        /* arity = */ 0,
        /* receiver = */ receiver,
        /* owner = */ SettingsViewModel::class.java,
        /* name = */ "onResume",
        /* signature = */ "onResume()V",
        /* flags = */ 0,
    ),
    () -> Unit {
    /**
     * Casts the stored receiver on each call, so a receiver that is not a SettingsViewModel fails
     * here rather than at construction.
     */
    override operator fun invoke() {
        (receiver as SettingsViewModel).onResume()
    }

}
