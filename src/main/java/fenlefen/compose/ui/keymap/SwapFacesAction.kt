package fenlefen.compose.ui.keymap

import android.content.Context
import fenlefen.compose.ui.design.XdToastState

/** Action for the swap-faces button; runs swapFaces with the captured arguments. */
fun swapFacesAction(
    vm: KeymapViewModel,
    toast: XdToastState,
    context: Context,
    faceSwapped: Boolean,
): () -> Unit = {
    swapFaces(vm, toast, context, faceSwapped)
}
