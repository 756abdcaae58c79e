package net.belrevo.qualitytouch.ui.paar

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.belrevo.qualitytouch.data.api.ApiUser
import net.belrevo.qualitytouch.ui.components.QtGhostButton
import net.belrevo.qualitytouch.ui.components.QtPrimaryButton
import net.belrevo.qualitytouch.ui.components.Kicker
import net.belrevo.qualitytouch.ui.theme.QtTheme

// Card content of the account section: the signed-out, guest or signed-in
// account view, the sign-in form and the unlink confirmation.
@Suppress("CyclomaticComplexMethod", "FunctionName")
@Composable
fun ColumnScope.accountSectionContent(
    user: ApiUser?,
    loginOpen: MutableState<Boolean>,
    authMode: MutableState<String>,
    showLogoutSpacer: Boolean,
    busy: Boolean,
    unlinkOpen: MutableState<Boolean>,
    model: PaarViewModel,
    emailInput: MutableState<String>,
    passwordInput: MutableState<String>,
) {
    Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        if (user == null) {
            Kicker(text = "Konto")
            Text(
                text = "Du brauchst kein Konto \u2014 mit einem sicherst du euren Ort nur für später.",
                style = QtTheme.type.bodySmall, color = QtTheme.colors.muted,
            )
            // The same button opens and closes the form. Each click also sets the mode to "login",
            // including when it closes.
            QtGhostButton(
                text = if (!isLoginOpen(loginOpen)) "Anmelden" else "Lieber später",
                onClick = {
                    setLoginOpen(loginOpen, !isLoginOpen(loginOpen))
                    setAuthMode(authMode, "login")
                },
            )
        } else if (user.isGuest()) {
            Kicker(text = "Euren Ort sichern")
            Text(
                text = "Du bist als Gast hier \u2014 alles funktioniert. Mit E-Mail und Passwort " +
                    "bleibt euer Ort erhalten, falls dieses Gerät mal wegkommt.",
                style = QtTheme.type.bodySmall, color = QtTheme.colors.muted,
            )
            // A guest gets the form in "register" mode, since securing the place means creating
            // credentials rather than signing in.
            QtGhostButton(
                text = if (!isLoginOpen(loginOpen)) "Jetzt sichern" else "Lieber später",
                onClick = {
                    setLoginOpen(loginOpen, !isLoginOpen(loginOpen))
                    setAuthMode(authMode, "register")
                },
            )
        } else {
            Kicker(text = "Konto")
            // A signed-in user without an email gets an empty line.
            Text(text = user.email ?: "", style = QtTheme.type.bodySmall, color = QtTheme.colors.ink)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                QtGhostButton(text = "Abmelden", onClick = { model.logout() }, enabled = !busy)
            }
        }

        // The form shows only while it is open and there is no full account (no user or a guest),
        // so a signed-in user never sees it, even if loginOpen is still true.
        AnimatedVisibility(
            visible = isLoginOpen(loginOpen) && (user == null || user.isGuest()),
        ) {
            animatedAccountForm(emailInput, passwordInput, busy, authMode, model)
        }

        // The unlink block depends only on showLogoutSpacer, not on which account state is shown
        // above.
        if (showLogoutSpacer) {
            Spacer(Modifier.height(2.dp))
            // Unlinking takes two steps because it affects both partners and removes the shared
            // place and journal.
            if (!isUnlinkConfirmOpen(unlinkOpen)) {
                QtGhostButton(
                    text = "Verbindung lösen",
                    onClick = { setUnlinkConfirmOpen(unlinkOpen, true) },
                    enabled = !busy,
                )
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        text = "Wirklich lösen? Das gilt für euch beide \u2014 euer gemeinsamer Ort " +
                            "und das Journal verschwinden.",
                        style = QtTheme.type.bodySmall, color = QtTheme.colors.accentInk,
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        // Cancel is not tied to busy, so the confirmation can still be closed
                        // while a request runs. Only the confirm button is disabled.
                        QtGhostButton(text = "Abbrechen", onClick = { setUnlinkConfirmOpen(unlinkOpen, false) })
                        QtPrimaryButton(
                            text = "Ja, lösen",
                            onClick = { confirmUnlink(model, unlinkOpen) },
                            enabled = !busy,
                        )
                    }
                }
            }
        }
    }
}
