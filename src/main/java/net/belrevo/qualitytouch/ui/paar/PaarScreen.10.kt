package net.belrevo.qualitytouch.ui.paar

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import net.belrevo.qualitytouch.ui.components.QtGhostButton
import net.belrevo.qualitytouch.ui.components.QtPrimaryButton
import net.belrevo.qualitytouch.ui.theme.QtTheme

// Anmelde- bzw. Registrierformular im Kontobereich
@Composable
private fun AnimatedVisibilityScope.AccountSectionContent(
    emailState: MutableState<String>,
    passwordState: MutableState<String>,
    accountBusy: Boolean,
    modeState: MutableState<String>,
    model: PaarViewModel,
) {
    // These delegates write through to caller-owned states, so input and mode outlive this
    // content.
    var accountMode by modeState
    var accountEmail by emailState
    var accountPassword by passwordState
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Trimming on every keystroke means spaces can never be typed into the address.
        QtField(accountEmail, { accountEmail = it.trim() }, "E-Mail", keyboardType = KeyboardType.Email)
        QtField(accountPassword, { accountPassword = it }, "Passwort (mind. 8 Zeichen)", password = true)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Enabled only when idle, the address contains "@" and the password has at least 8
            // characters, which matches the field label.
            QtPrimaryButton(
                text = if (accountMode == "register") "Konto anlegen" else "Anmelden",
                onClick = {
                    if (accountMode == "register") model.register(accountEmail, accountPassword, null)
                    else model.login(accountEmail, accountPassword)
                },
                enabled = !accountBusy && accountEmail.contains("@") && accountPassword.length >= 8,
            )
            // Any mode other than "register" counts as login, so one tap always lands on a known
            // value.
            QtGhostButton(
                if (accountMode == "register") "Ich habe ein Konto" else "Neu hier?",
                onClick = {
                    accountMode = if (accountMode == "register") "login" else "register"
                },
            )
        }
    }
}

private fun leaveCouple(model: PaarViewModel, confirmState: MutableState<Boolean>) {
    var confirmLeave by confirmState
    // The confirmation is cleared before leaving, so it closes even if leaveCouple throws.
    confirmLeave = false
    model.leaveCouple()
}

@Composable
private fun QtField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    multiline: Boolean = false,
    password: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    val c = QtTheme.colors
    // The password flag overrides keyboardType. Multiline fields start at three lines, and all
    // others stay single-line.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label, style = QtTheme.type.bodySmall) },
        singleLine = !multiline,
        minLines = if (multiline) 3 else 1,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (password) KeyboardType.Password else keyboardType),
        modifier = Modifier.fillMaxWidth(),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = c.ink,
            unfocusedTextColor = c.ink,
            focusedContainerColor = c.surface,
            unfocusedContainerColor = c.surface,
            focusedBorderColor = c.accent,
            unfocusedBorderColor = c.lineStrong,
            cursorColor = c.accent,
            focusedLabelColor = c.accentInk,
            unfocusedLabelColor = c.muted,
        ),
        shape = RoundedCornerShape(12.dp),
    )
}

// ── Hilfen ───────────────────────────────────────────────────

private fun relativeTime(ts: Long): String {
    // Elapsed whole minutes, truncated. A future timestamp gives a negative value and so also
    // reads "gerade eben". For example, 90 minutes ago gives diff 90 and shows "vor 1 Std.".
    val diff = (System.currentTimeMillis() - ts) / 60_000
    return when {
        diff < 1 -> "gerade eben"
        diff < 60 -> "vor $diff Min."
        // 1440 minutes is 24 hours. Anything older shows the German day and short month name
        // instead.
        diff < 1440 -> "vor ${diff / 60} Std."
        else -> SimpleDateFormat("d. MMM", Locale.GERMANY).format(Date(ts))
    }
}
