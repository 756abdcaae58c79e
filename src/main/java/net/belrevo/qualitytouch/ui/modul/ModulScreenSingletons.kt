/*
 * Stores the module screen's section headers as composable lambda values in an object, each typed
 * as a LazyItemScope extension so a lazy list can pass it directly as item content.
 */
package net.belrevo.qualitytouch.ui.modul

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import net.belrevo.qualitytouch.ui.components.SectionHeader

// Section headers used as list items on the module screen.
object ModulScreenSingletons {
    internal val practicesHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader("Praktiken", "So übt ihr")
    }

    /**
     * This is the only header that passes a third text argument to SectionHeader, a one-line
     * description below the title and subtitle.
     */
    internal val ritualsHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader(
            "Rituale",
            "Kleine Zuwendungen",
            "Für zwischendurch — im Vorbeigehen, ohne großen Anlass.",
        )
    }

    internal val knowledgeHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader("Gut zu wissen", "Der Blick dahinter")
    }
}
