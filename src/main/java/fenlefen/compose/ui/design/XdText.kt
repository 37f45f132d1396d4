/*
 * The type scale: Barlow for text, Barlow Semi Condensed for titles, JetBrains Mono for numbers,
 * paths and code. Styles carry no colour; callers pick one from Xd.colors.
 */
package fenlefen.compose.ui.design

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import fenlefen.compose.R

object XdText {
    val barlow = FontFamily(
        Font(R.font.barlow_regular, FontWeight.Normal),
        Font(R.font.barlow_medium, FontWeight.Medium),
        Font(R.font.barlow_semibold, FontWeight.SemiBold),
        Font(R.font.barlow_bold, FontWeight.Bold),
    )
    val condensed = FontFamily(
        Font(R.font.barlow_semi_condensed_semibold, FontWeight.SemiBold),
        Font(R.font.barlow_semi_condensed_bold, FontWeight.Bold),
    )
    val monoFamily = FontFamily(Font(R.font.jetbrains_mono, FontWeight.Normal))

    val h1 = TextStyle(fontFamily = condensed, fontWeight = FontWeight.Bold, fontSize = 30.sp, lineHeight = 36.sp)
    val h2 = TextStyle(fontFamily = condensed, fontWeight = FontWeight.Bold, fontSize = 22.sp, lineHeight = 28.sp)
    val heroSm = TextStyle(fontFamily = condensed, fontWeight = FontWeight.Bold, fontSize = 26.sp, lineHeight = 30.sp)
    val sheetTitle = TextStyle(fontFamily = condensed, fontWeight = FontWeight.SemiBold, fontSize = 20.sp, lineHeight = 26.sp)
    /** Library tab titles. */
    val blade = TextStyle(fontFamily = condensed, fontWeight = FontWeight.Bold, fontSize = 18.sp, lineHeight = 22.sp, letterSpacing = 0.02.em)
    val cardHead = TextStyle(fontFamily = condensed, fontWeight = FontWeight.SemiBold, fontSize = 13.sp, lineHeight = 18.sp, letterSpacing = 0.06.em)

    val body = TextStyle(fontFamily = barlow, fontWeight = FontWeight.Normal, fontSize = 15.sp, lineHeight = 21.sp)
    val bodySm = TextStyle(fontFamily = barlow, fontWeight = FontWeight.Normal, fontSize = 13.sp, lineHeight = 18.sp)
    val label = TextStyle(fontFamily = barlow, fontWeight = FontWeight.Medium, fontSize = 14.sp, lineHeight = 18.sp)
    val labelSm = TextStyle(fontFamily = barlow, fontWeight = FontWeight.Medium, fontSize = 12.sp, lineHeight = 16.sp)
    val chip = TextStyle(fontFamily = barlow, fontWeight = FontWeight.Medium, fontSize = 13.sp, lineHeight = 16.sp)
    val small = TextStyle(fontFamily = barlow, fontWeight = FontWeight.Normal, fontSize = 12.sp, lineHeight = 16.sp)
    val note = TextStyle(fontFamily = barlow, fontWeight = FontWeight.Normal, fontSize = 13.sp, lineHeight = 18.sp)
    val tiny = TextStyle(fontFamily = barlow, fontWeight = FontWeight.SemiBold, fontSize = 10.sp, lineHeight = 12.sp, letterSpacing = 0.04.em)

    val mono = TextStyle(fontFamily = monoFamily, fontSize = 13.sp, lineHeight = 18.sp)
    val monoSm = TextStyle(fontFamily = monoFamily, fontSize = 11.sp, lineHeight = 15.sp)
    /** Figures with fixed widths, so changing numbers do not shift the layout. */
    val monoNum = TextStyle(fontFamily = monoFamily, fontSize = 13.sp, lineHeight = 18.sp, fontFeatureSettings = "tnum")
    val kpi = TextStyle(fontFamily = monoFamily, fontSize = 26.sp, lineHeight = 30.sp, fontFeatureSettings = "tnum")
}
