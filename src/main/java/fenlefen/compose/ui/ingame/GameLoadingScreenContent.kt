/*
 * Draws the in-game loading screen as stacked layers: a black full-screen base, the game art from
 * CBackground, the loading body confined to the safe drawing area, and an optional back control.
 * The art goes to both the background and LoadingBody, while the name, smart flag, status, details
 * and per-stage start times pass straight through to LoadingBody. The back control appears only
 * when onCancel is non-null, and Xd.controller picks its form.
 */
package fenlefen.compose.ui.ingame

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.io.File
import fenlefen.compose.R
import fenlefen.compose.ui.design.CBackground
import fenlefen.compose.ui.design.CHints
import fenlefen.compose.ui.design.LocalSwapConfirm
import fenlefen.compose.ui.design.Xd
import fenlefen.compose.ui.design.XdButtonKind
import fenlefen.compose.ui.design.XdButtonSize
import fenlefen.compose.ui.design.XdButton
import fenlefen.compose.ui.design.XdHint
import fenlefen.compose.ui.design.XdIcons

/**
 * Tela de carregamento de jogo: arte como fundo da tela inteira + casca transparente por cima,
 * dentro da área segura, + botão "Voltar" opcional.
 */
@Composable
internal fun GameLoadingScreenContent(
    modifier: Modifier,
    art: File?,
    onCancel: (() -> Unit)?,
    name: String,
    smart: Boolean,
    status: BootStatus,
    details: LoadingDetails,
    started: SnapshotStateMap<BootStatus.Stage, Long>,
) {
    // Theme colors are read once here and passed to LoadingBody as an argument.
    val colors = Xd.colors

    // Box children stack in declaration order, so the back control, declared last, is drawn above
    // the art and the body.
    Box(modifier = modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.TopStart) {
        // Fundo com a arte do jogo.
        CBackground(art)

        // Casca por cima, limitada à área segura; BoxWithConstraints expõe as restrições ao conteúdo.
        BoxWithConstraints(
            modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing),
        ) { LoadingBody(art, name, smart, status, colors, details, started) }

        // Botão "Voltar" — com controle mostra hint do joypad (Swap A↔B aplicado se ativo);
        // sem controle mostra botão textual no canto superior esquerdo. Só aparece se
        // onCancel for fornecido.
        if (onCancel != null) {
            // Both branches call the same onCancel; only how the action is shown differs.
            if (Xd.controller) {
                // With swap true the hint shows "A", and with it false it shows "B".
                val swap = LocalSwapConfirm.current
                // Aligned bottom-center in the outer Box, then inset by safeDrawing so the hint
                // stays clear of system bars and cutouts.
                Box(
                    modifier = Modifier.align(Alignment.BottomCenter).windowInsetsPadding(WindowInsets.safeDrawing),
                    contentAlignment = Alignment.TopStart,
                ) {
                    CHints(
                        listOf(XdHint(if (swap) "A" else "B", stringResource(R.string.xd_back), onCancel)),
                    )
                }
            } else {
                // The insets are applied before the 14 dp padding, so the padding adds space
                // inside the safe area.
                Box(
                    modifier =
                        Modifier.align(Alignment.TopStart)
                            .windowInsetsPadding(WindowInsets.safeDrawing)
                            .padding(14.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // A small ghost-style button with the back icon and the same xd_back label as
                    // the hint.
                    XdButton(
                        label = stringResource(R.string.xd_back),
                        onClick = onCancel,
                        kind = XdButtonKind.GHOST,
                        size = XdButtonSize.SM,
                        icon = XdIcons.back,
                    )
                }
            }
        }
    }
}
