package net.belrevo.qualitytouch.ui.paar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.belrevo.qualitytouch.data.api.ApiUser
import net.belrevo.qualitytouch.data.api.GestureDto
import net.belrevo.qualitytouch.data.api.GestureKind
import net.belrevo.qualitytouch.ui.components.QtCard
import net.belrevo.qualitytouch.ui.theme.QtTheme

// Sends the typed mailbox note as a gesture and clears the input.
private fun sendNote(model: PaarViewModel, state: MutableState<String>) {
    model.sendGesture(
        GestureKind.NOTE,
        mailboxNote(state).trim()
    )
    // Clearing runs after the trimmed text was passed to sendGesture; clearing first would send an
    // empty note. If sendGesture throws, the input is kept.
    setMailboxNote(state, "")
}

@Composable
private fun InboxRow(dto: GestureDto) {
    val kind = GestureKind.fromId(dto.kind)
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            text = kind.glyph,
            style = QtTheme.type.title,
            color = QtTheme.colors.accentInk
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(1.dp)
        ) {
            // A null or blank body falls back to the sender and the kind label, e.g. body "  "
            // with no fromName gives "Dein Lieblingsmensch · " followed by the label.
            val text = dto.body?.takeIf { it.isNotBlank() }
                ?: "${dto.fromName ?: "Dein Lieblingsmensch"} · ${kind.label}"
            Text(
                text = text,
                style = QtTheme.type.bodySmall,
                color = QtTheme.colors.ink
            )
            Text(
                text = relativeTime(dto.createdAt),
                style = QtTheme.type.kicker,
                color = QtTheme.colors.muted
            )
        }
        // Only unread gestures get the 8dp accent dot.
        if (dto.unread) {
            Box(
                Modifier
                    .size(8.dp)
                    .background(QtTheme.colors.accent, CircleShape)
            )
        }
    }
}

@Composable
private fun AccountSection(
    user: ApiUser,
    model: PaarViewModel,
    compact: Boolean,
    enabled: Boolean
) {
    // Each field uses rememberSaveable, so the form's contents and tab survive recreation of the
    // composable's host.
    val open = rememberSaveable { mutableStateOf(false) }
    val tab = rememberSaveable { mutableStateOf("login") }
    val email = rememberSaveable { mutableStateOf("") }
    val password = rememberSaveable { mutableStateOf("") }
    val busy = rememberSaveable { mutableStateOf(false) }
    QtCard(elevated = true, spacing = 16.dp) {
        val isOpened = open.value
        // The form needs both the open flag and a logged-out user, so it disappears once login
        // succeeds even while open stays true.
        if (isOpened && !user.isLoggedIn) {
            CompositionLocalProvider(
                LocalContentColor provides QtTheme.colors.ink
            ) {
                // Only the tab value "register" creates an account; any other value signs in. The
                // email is trimmed but the password is sent exactly as typed.
                AuthForm(
                    tab = tab.value,
                    onTab = { tab.value = it },
                    email = email.value,
                    onEmail = { email.value = it },
                    password = password.value,
                    onPassword = { password.value = it },
                    busy = busy.value,
                    enabled = enabled,
                    onSubmit = {
                        busy.value = true
                        model.register(
                            tab.value == "register",
                            email.value.trim(),
                            password.value
                        )
                    }
                )
            }
        }
        // The summary row sits below the form, so the form pushes it down when shown.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            modifier = Modifier.padding(18.dp)
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                Text(
                    text = if (user.isLoggedIn) {
                        // A logged-in user without an email shows "Angemeldet" instead of an empty
                        // title.
                        user.email ?: "Angemeldet"
                    } else {
                        "Geräte verbinden"
                    },
                    style = QtTheme.type.title,
                    color = QtTheme.colors.ink
                )
                // The logged-out hint depends on compact: compact layouts ask for a tap, others
                // point to the menu.
                Text(
                    text = if (user.isLoggedIn) {
                        "Verbunden über deinen QualityTouch-Account"
                    } else if (compact) {
                        "Tippen, um einen Account anzulegen oder dich anzumelden"
                    } else {
                        "Öffne das Menü oben rechts und melde dich an"
                    },
                    style = QtTheme.type.body,
                    color = QtTheme.colors.muted
                )
            }
        }
    }
}

private fun isAccountOpen(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setAccountOpen(
    state: MutableState<Boolean>,
    open: Boolean
) {
    state.value = open
}

private fun accountTab(state: MutableState<String>): String {
    return state.value
}

private fun accountEmail(state: MutableState<String>): String {
    return state.value
}

private fun accountPassword(state: MutableState<String>): String {
    return state.value
}

private fun isAccountBusy(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setAccountBusy(
    state: MutableState<Boolean>,
    newBusy: Boolean
) {
    state.value = newBusy
}
