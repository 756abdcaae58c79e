package net.belrevo.qualitytouch.ui.paar

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import net.belrevo.qualitytouch.core.QtHaptics
import net.belrevo.qualitytouch.ui.components.QtCard

/**
 * Items appear in the order they are added here, so the optional name hint and note shift the
 * cards below them.
 */
private fun LazyListScope.linkedItems(
    s: PaarUiState.Linked, vm: PaarViewModel, busy: Boolean, haptics: QtHaptics,
    onOpenDistanz: () -> Unit,
) {
    // Konto ohne Namen: kurzer Hinweis.
    if (s.user?.name.isNullOrBlank()) item { NameNudge(vm, busy) }
    // Antippbare Karte, öffnet die Distanz-Ansicht.
    item {
        QtCard(Modifier, onOpenDistanz) {
            QtText("Distanz", Inter, 15f, FontWeight.SemiBold, QtInk, 12.dp)
        }
    }
    // Persönliche Notiz, falls vorhanden.
    s.moment?.let { m ->
        item { MomentCard(m, s.partnerName, vm, busy) }
    }
    // Postfach
    item { MailboxCard(s.inbox, vm, busy, haptics) }
    // Kontoeinstellungen bleiben unten.
    item { AccountSection(s.user, vm, busy, true) }
}

@Composable
private fun NameNudge(vm: PaarViewModel, busy: Boolean) {
    // rememberSaveable keeps the typed name across configuration changes, so a rotation does not
    // clear the field.
    var nudge by rememberSaveable { mutableStateOf("") }
    QtCard(Modifier, null, true, 16.dp) {
        androidx.compose.foundation.layout.Row(
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.SpaceBetween,
            modifier = Modifier.fillMaxWidth(),
        ) {
            QtText("Lege einen Namen an, damit dein Paar dich erkennt.", Inter, 13f, FontWeight.SemiBold, QtInk, 12.dp)
        }
        QtSpacer(8)
        androidx.compose.foundation.layout.Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // weight(1f) gives the field the width left over, so the button keeps its own size.
            QtField(
                value = nudge, onValueChange = { nudge = it }, placeholder = "Dein Name (z. B. Maya)",
                modifier = Modifier.weight(1f),
            )
            QtSpacer(8, horizontal = true)
            // Whitespace-only input keeps the button disabled, and it also stays disabled while
            // busy is true.
            QtButton("Speichern", { vm.saveName(nudge) }, enabled = nudge.trim().isNotEmpty() && !busy)
        }
    }
}
