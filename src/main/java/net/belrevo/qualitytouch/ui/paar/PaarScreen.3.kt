package net.belrevo.qualitytouch.ui.paar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.belrevo.qualitytouch.ui.components.Kicker
import net.belrevo.qualitytouch.ui.components.QtCard
import net.belrevo.qualitytouch.ui.components.QtPrimaryButton
import net.belrevo.qualitytouch.ui.theme.QtTheme
import kotlin.text.take
import kotlin.text.trim

private fun LazyListScope.soloItems(
    s: PaarUiState.Solo,
    vm: PaarViewModel,
    busy: Boolean,
) {
    item {
        PageIntro(
            kicker = "Paarmodus",
            title = "Zu zweit ist das vielleicht noch ein bisschen schöner",
            subtitle = "Du trägst die Uhr, dein Partner oder deine Partnerin den Ring.",
        )
    }
    item {
        QtCard {
            Column(
                modifier = Modifier.padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Kicker("Weg eins")
                Text("Lade deinen Lieblingsmenschen ein", style = QtTheme.type.title, color = QtTheme.colors.inkStrong)
                Text(
                    "Du bekommst einen Code, der 14 Tage gilt. Sobald er eingelöst ist, seid ihr verbunden.",
                    style = QtTheme.type.bodySmall, color = QtTheme.colors.muted,
                )
                // Disabled while busy, so repeated taps cannot call createInvite again until busy
                // clears.
                QtPrimaryButton(
                    text = "Code erstellen",
                    enabled = !busy,
                    onClick = vm::createInvite,
                )
            }
        }
    }
    // The same busy flag is passed here, so creating and redeeming a code block each other.
    item { RedeemCard(vm = vm, busy = busy) }
    item { AccountSection(s.user, vm, busy, false) }
}

@Composable
private fun RedeemCard(vm: PaarViewModel, busy: Boolean) {
    // rememberSaveable keeps a half-typed code across configuration changes such as rotation.
    var code by rememberSaveable { mutableStateOf("") }
    QtCard {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Kicker("Weg zwei")
            Text("Du hast einen Code?", style = QtTheme.type.title, color = QtTheme.colors.inkStrong)
            // Codes are always six characters, entered in upper case
            QtField(
                code,
                { code = it.uppercase().take(6) },
                "Code, z. B. K7MQ2R",
            )
            // Enabled only when the trimmed code has exactly six characters, and the same trimmed
            // value is sent. For example, "K7MQ2R" enables it, while "K7MQ2 " trims to five
            // characters and keeps it disabled.
            QtPrimaryButton(
                text = "Code einlösen",
                enabled = !busy && code.trim().length == 6,
                onClick = { vm.redeem(code.trim()) },
            )
        }
    }
}
