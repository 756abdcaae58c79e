/*
 * Looks up an illustration drawable for a module id string and draws a drawable as a full-width
 * image at a fixed aspect ratio, cropped to rounded corners with a 1dp outline. Unknown ids get
 * null from the lookup. `ModuleArt` takes a non-null `Int`, so that null has to be handled before
 * calling it.
 */
package net.belrevo.qualitytouch.ui.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import net.belrevo.qualitytouch.R
import net.belrevo.qualitytouch.ui.theme.QtRadius
import net.belrevo.qualitytouch.ui.theme.QtTheme

/** Illustration resource per module id, or null if the module has none. */
@DrawableRes
fun moduleArtRes(moduleId: String): Int? = when (moduleId) {
    "langsame-beruehrung" -> R.drawable.illu_langsame_beruehrung
    "naehe-auf-distanz" -> R.drawable.illu_naehe_auf_distanz
    "rituale-der-verbindung" -> R.drawable.illu_rituale_der_verbindung
    "gegenseitiges-interview" -> R.drawable.illu_gegenseitiges_interview
    "wissen-und-streicheln" -> R.drawable.illu_wissen_und_streicheln
    "tiefe-gespraeche" -> R.drawable.illu_tiefe_gespraeche
    "rad-der-zustimmung" -> R.drawable.illu_rad_der_zustimmung
    else -> null
}

/** Module artwork: rounded, 16:10 by default, with a thin outline. */
@Composable
fun ModuleArt(
    @DrawableRes resId: Int,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    cornerRadius: Dp = QtRadius.md,
    aspectRatio: Float = 16f / 10f,
) {
    // One shape instance feeds both `clip` and `border`, so the outline follows the clipped
    // corners exactly. Changing the radius in only one place would make the outline and the image
    // edge drift apart.
    val shape = RoundedCornerShape(cornerRadius)
    // The width comes from `fillMaxWidth` and the height from the ratio: 320dp wide at 16:10 gives
    // 200dp tall. `Crop` scales the drawable to cover that box and trims the overflow. `clip`
    // rounds it, and then the border is drawn on top.
    Image(
        painter = painterResource(resId),
        contentDescription = contentDescription,
        contentScale = ContentScale.Crop,
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(aspectRatio)
            .clip(shape)
            .border(1.dp, QtTheme.colors.line, shape),
    )
}
