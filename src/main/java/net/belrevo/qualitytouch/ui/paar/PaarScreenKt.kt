package net.belrevo.qualitytouch.ui.paar

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.belrevo.qualitytouch.ui.components.Kicker
import net.belrevo.qualitytouch.ui.components.QtCard
import net.belrevo.qualitytouch.ui.components.QtGhostButton
import net.belrevo.qualitytouch.ui.theme.QtTheme

/** Code-teilen: großer Code in Boxen, Hinweis, Warte-Pill. */
private fun androidx.compose.foundation.lazy.LazyListScope.waitingItems(
    s: PaarUiState.Waiting,
    vm: PaarViewModel,
    busy: Boolean,
) {
    item {
        QtCard {
            Column(
                Modifier.padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Kicker("Euer Einladungscode")
                Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
                    // Each character of the code gets its own fixed 40×50 dp box with 7 dp gaps,
                    // and the Row does not wrap, so its width grows with code length: six
                    // characters take 6×40 + 5×7 = 275 dp. An empty code shows an empty row.
                    s.code.forEach { c ->
                        Surface(
                            shape = RoundedCornerShape(10.dp),
                            color = QtTheme.colors.surface2,
                            border = BorderStroke(1.dp, QtTheme.colors.line),
                        ) {
                            Box(
                                modifier = Modifier.size(width = 40.dp, height = 50.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(c.toString(), style = QtTheme.type.title, color = QtTheme.colors.inkStrong)
                            }
                        }
                    }
                }
                Text(
                    "Sag deinem Lieblingsmenschen: Quality Touch öffnen, zum Paar-Tab, Code einlösen. Wir sagen dir sofort Bescheid.",
                    color = QtTheme.colors.muted,
                    style = QtTheme.type.bodySmall,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The 8 dp dot in calm colour is static and only marks the waiting state.
                    Box(
                        modifier = Modifier.size(8.dp).background(QtTheme.colors.calm, CircleShape),
                    )
                    Text(
                        "Wir warten gemeinsam …",
                        style = QtTheme.type.kicker,
                        color = QtTheme.colors.calmInk,
                    )
                }
            }
        }
    }
    item {
        // While busy is true the button takes no taps, so leaveCouple cannot be triggered again
        // during a running operation.
        QtGhostButton("Einladung zurückziehen", onClick = { vm.leaveCouple() }, enabled = !busy)
    }
    // AccountSection receives the same busy flag, so its actions are locked together with the
    // withdraw button.
    item { AccountSection(s.user, vm, busy, false) }
}
