/*
 * Holds one stored composable lambda for a lazy-list item, reused rather than rebuilt on each
 * call.
 */
package net.belrevo.qualitytouch.ui.distanz

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import net.belrevo.qualitytouch.R
import net.belrevo.qualitytouch.ui.components.ModuleArt

object DistanzScreenSingletons {
  /**
   * Passes a null content description and a 7:3 aspect ratio.
   */
  internal val roomArt: @Composable LazyItemScope.() -> Unit = 
    {
      ModuleArt(
        resId = R.drawable.illu_distanz_nacht,
        contentDescription = null,
        aspectRatio = 7f / 3f,
      )
    }
}
