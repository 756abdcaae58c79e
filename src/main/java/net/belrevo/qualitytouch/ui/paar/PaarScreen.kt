/*
 * Renders the couple tab as one scrolling list whose content depends on which PaarUiState the view
 * model holds: loading, offline, solo, waiting for an invite to be redeemed, or linked. The
 * stateful PaarScreen overload gets the view model and haptics and polls while waiting. The
 * stateless overload collects the state, busy and error flows and hands them to the item builder
 * for each state. Each user action calls a PaarViewModel method directly, and the shared busy flag
 * disables most buttons while a request is running. Text inputs keep their drafts in
 * rememberSaveable state, which is passed down as MutableState to card bodies and helpers that
 * read and clear it.
 */
package net.belrevo.qualitytouch.ui.paar

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import net.belrevo.qualitytouch.core.QtHaptics
import net.belrevo.qualitytouch.data.api.ApiUser
import net.belrevo.qualitytouch.data.api.GestureDto
import net.belrevo.qualitytouch.data.api.GestureKind
import net.belrevo.qualitytouch.data.api.MomentDto
import net.belrevo.qualitytouch.ui.components.Kicker
import net.belrevo.qualitytouch.ui.components.QtCard
import net.belrevo.qualitytouch.ui.components.QtGhostButton
import net.belrevo.qualitytouch.ui.components.QtPrimaryButton
import net.belrevo.qualitytouch.ui.components.SectionHeader
import net.belrevo.qualitytouch.ui.LocalAppContainer
import net.belrevo.qualitytouch.ui.theme.BodyFamily
import net.belrevo.qualitytouch.ui.theme.QtTheme

/**
 * Entry point: resolves the view model through a factory built from the app container's API
 * client, then adds status bar padding and delegates to the stateless overload. viewModel()
 * returns the instance already held by the current ViewModelStore when there is one, so the
 * factory only matters on first creation.
 */
@Composable
fun PaarScreen(onOpenDistanz: () -> Unit) {
    val container = LocalAppContainer.current
    val factory = PaarViewModel.factory(container.apiClient)
    val vm: PaarViewModel = viewModel(factory = factory)
    val state by vm.state.collectAsState()
    val context = LocalContext.current
    // remember keeps one QtHaptics per composition instead of building a new one on every
    // recomposition.
    val haptics = remember { QtHaptics(context) }

    // Re-check pairing every 5 seconds while waiting.
    val waiting = state is PaarUiState.Waiting
    // The effect restarts whenever waiting flips. When waiting becomes true, the loop refreshes
    // every five seconds and re-reads the state delegate on each pass, so it ends once a refresh
    // leaves Waiting. When waiting turns false, the coroutine is cancelled anyway. Example:
    // entering Waiting triggers refreshes after 5 s, 10 s and so on until the state changes.
    LaunchedEffect(waiting) {
        while (state is PaarUiState.Waiting) {
            delay(5_000L)
            vm.refresh()
        }
    }

    // The stateless overload gets the same view model instance, so the polling effect and the list
    // read one state flow.
    PaarScreen(vm, haptics, onOpenDistanz, Modifier.statusBarsPadding())
}

@Composable
fun PaarScreen(
    viewModel: PaarViewModel,
    // Only passed on to the Linked items.
    haptics: QtHaptics,
    onOpenDistanz: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Three flows drive the list: the screen state, one busy flag shared by all buttons, and an
    // optional action error shown as a card that is dismissed by tapping it.
    val uiState by viewModel.state.collectAsState()
    val busy by viewModel.busy.collectAsState()
    val message by viewModel.actionError.collectAsState()

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Kicker("Euer Paar-Raum")
                // Copying the delegated state into a local val lets the is-check smart cast it to
                // Linked, since a delegated property can't be smart cast.
                val headerState = uiState
                Text(
                    text = if (headerState is PaarUiState.Linked) {
                        "Du & " + (headerState.partnerName ?: "dein Lieblingsmensch")
                    } else {
                        "Zwei Menschen, ein Ort."
                    },
                    color = QtTheme.colors.inkStrong,
                    style = QtTheme.type.hero,
                )
                // since is read as epoch milliseconds. The line only appears for a linked couple
                // with a non-null value, formatted as day number, full German month name and
                // four-digit year.
                val since = (uiState as? PaarUiState.Linked)?.since
                if (since != null) {
                    Text(
                        text = "Verbunden seit " +
                            SimpleDateFormat("d. MMMM yyyy", Locale.GERMANY).format(Date(since)),
                        color = QtTheme.colors.muted,
                        style = QtTheme.type.bodySmall,
                    )
                }
            }
        }

        // Tapping the notice card dismisses it.
        val notice = message
        // The local copy again lets the compiler smart cast to a non-null String inside the item
        // lambda.
        if (notice != null) {
            item {
                QtCard(
                    onClick = { viewModel.clearError() },
                    selected = true,
                    radius = 14.dp,
                ) {
                    Column(
                        modifier = Modifier.padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        Text(notice, color = QtTheme.colors.accentInk, style = QtTheme.type.bodySmall)
                        Text("Tippen zum Ausblenden", color = QtTheme.colors.muted, style = QtTheme.type.kicker)
                    }
                }
            }
        }

        // Only one branch adds items below the header and the optional notice. Loading shows a
        // spinner, and Offline shows the message with a retry button. The other three branches
        // delegate to the builders below and pass them the same busy flag.
        when (val state = uiState) {
            is PaarUiState.Loading -> item { CircularProgressIndicator() }
            is PaarUiState.Offline -> item {
                QtCard(selected = true) {
                    Column(
                        modifier = Modifier.padding(20.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        Text(state.message, color = QtTheme.colors.ink, style = QtTheme.type.body)
                        // Retry calls refresh with true, while the waiting poll in the outer
                        // PaarScreen calls refresh with no argument.
                        QtGhostButton("Erneut versuchen", onClick = { viewModel.refresh(true) })
                    }
                }
            }
            is PaarUiState.Solo -> soloItems(state, viewModel, busy)
            is PaarUiState.Waiting -> waitingItems(state, viewModel, busy)
            is PaarUiState.Linked -> linkedItems(state, viewModel, busy, haptics, onOpenDistanz)
        }
    }
}

/**
 * Unpaired user: an intro header, a card that creates an invite code, a card that redeems a
 * partner's code, and the account section with its unlink block turned off.
 */
private fun LazyListScope.soloItems(
    s: PaarUiState.Solo,
    vm: PaarViewModel,
    busy: Boolean,
) {
    item {
        SectionHeader(
            kicker = "Paarmodus",
            title = "Zu zweit ist das vielleicht noch ein bisschen schöner",
            body = "Du trägst die Uhr, dein Partner oder deine Partnerin den Ring.",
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
                // The button is disabled while busy, so a second tap during a running request does
                // nothing.
                QtPrimaryButton(
                    text = "Code erstellen",
                    enabled = !busy,
                    onClick = vm::createInvite,
                )
            }
        }
    }
    // Redeeming lives in its own composable, so its saved code draft belongs to this list item.
    item { RedeemCard(vm = vm, busy = busy) }
    item { AccountSection(s.user, vm, busy, false) }
}

/**
 * The typed code is kept in rememberSaveable, so it survives configuration changes. Each keystroke
 * is upper-cased and cut to six characters, so pasting "k7mq2rx" leaves "K7MQ2R". The button
 * enables only when the trimmed code is exactly six characters long. A leading space followed by
 * five letters trims to five and stays disabled. The trimmed code is what reaches redeem.
 */
@Composable
private fun RedeemCard(vm: PaarViewModel, busy: Boolean) {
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
            QtPrimaryButton(
                text = "Code einlösen",
                enabled = !busy && code.trim().length == 6,
                onClick = { vm.redeem(code.trim()) },
            )
        }
    }
}

/**
 * Linked couple: an optional name prompt, the tappable distance card, today's moment when there is
 * one, the mailbox, and the account section with unlink enabled. Draft states are created with
 * rememberSaveable inside each item's lambda and passed down, so they live with that list item
 * rather than inside the child composable.
 */
private fun LazyListScope.linkedItems(
    s: PaarUiState.Linked, vm: PaarViewModel, busy: Boolean, haptics: QtHaptics,
    onOpenDistanz: () -> Unit,
) {
    // Konto ohne Namen: kurzer Hinweis.
    if (s.user?.name.isNullOrBlank()) item {
        // The prompt shows when the user is null or the name is null, empty or whitespace only.
        val draftName = rememberSaveable { mutableStateOf("") }
        QtCard(selected = true, radius = 16.dp) { NameNudgeContent(busy, vm, draftName) }
    }
    // Antippbare Karte, öffnet die Distanz-Ansicht.
    item { QtCard(Modifier, onOpenDistanz, content = PaarScreenSingletons.distanzCardContent) }
    // Persönliche Notiz, falls vorhanden.
    s.moment?.let { m ->
        item { MomentCard(m, s.partnerName, vm, busy) }
    }
    // Postfach
    item {
        // The note state is remembered here, outside MailboxCardBody, so sendNote can clear it
        // through the same MutableState.
        val note = rememberSaveable { mutableStateOf("") }
        QtCard { MailboxCardBody(s.inbox, busy, haptics, vm, note) }
    }
    // Kontoeinstellungen bleiben unten.
    item { AccountSection(s.user, vm, busy, true) }
}

/**
 * Standalone name prompt with its own saved draft: a one-line hint above a field and a save
 * button. The button enables only for non-blank input while not busy.
 */
@Composable
private fun NameNudge(vm: PaarViewModel, busy: Boolean) {
    var nudge by rememberSaveable { mutableStateOf("") }
    QtCard(Modifier, null, true, 16.dp) {
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                "Lege einen Namen an, damit dein Paar dich erkennt.", Modifier.padding(12.dp), QtTheme.colors.ink,
                fontSize = 13.sp, fontWeight = FontWeight.SemiBold, fontFamily = BodyFamily,
            )
        }
        Spacer(Modifier.height(8.dp))
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Box(Modifier.weight(1f)) {
                QtField(value = nudge, onValueChange = { nudge = it }, label = "Dein Name (z. B. Maya)")
            }
            Spacer(Modifier.width(8.dp))
            QtPrimaryButton("Speichern", { vm.setName(nudge) }, enabled = nudge.trim().isNotEmpty() && !busy)
        }
    }
}

// Card content asking for the user's name; the save button stores the trimmed name.
@Composable
private fun ColumnScope.NameNudgeContent(pending: Boolean, model: PaarViewModel, draftName: MutableState<String>) {
        // Delegating to the hoisted state writes each edit into the MutableState owned by the list
        // item, not into local state of this composable.
        var name by draftName
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("Wie dürfen wir dich nennen?", style = QtTheme.type.titleSmall, color = QtTheme.colors.inkStrong)
            Text(
                "Dein Name erscheint bei deinem Lieblingsmenschen — statt eines anonymen Grußes.",
                style = QtTheme.type.bodySmall, color = QtTheme.colors.muted,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(Modifier.weight(1f)) {
                    // Input is capped at 40 characters.
                    QtField(name, { name = it.take(40) }, "Dein Name")
                }
                // The trimmed name is sent, and input that is empty after trimming keeps the
                // button off, so "  " never reaches setName.
                QtPrimaryButton(
                    "Speichern",
                    onClick = { model.setName(name.trim()) },
                    enabled = !pending && name.trim().isNotEmpty(),
                )
            }
        }
}

/**
 * Shows today's prompt and, depending on who has answered, either both answers, your own answer
 * with a waiting note, or an answer form.
 */
@Composable
private fun MomentCard(
    moment: MomentDto,
    partnerName: String?,
    model: PaarViewModel,
    isSaving: Boolean,
) {
    // The draft answer is reset whenever a new day's moment arrives.
    var answer by rememberSaveable(moment.day) { mutableStateOf("") }
    // Fallback name used in both the waiting note and the privacy line when the partner name is
    // null.
    val partner = partnerName ?: "dein Lieblingsmensch"
    QtCard {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Kicker("Moment des Tages")
            Text(moment.prompt.text, style = QtTheme.type.title, color = QtTheme.colors.inkStrong)

            // bothDone is tested first, so when it is true the mine.done branch is skipped
            // whatever its value.
            when {
                // Both answered: show both answers side by side.
                moment.bothDone -> {
                    MomentAnswer("Du", moment.mine.response)
                    MomentAnswer(partner, moment.partner.response)
                }
                // Own answer given, still waiting for the partner.
                moment.mine.done -> {
                    MomentAnswer("Du", moment.mine.response)
                    Text(
                        "Sobald $partner geantwortet hat, seht ihr beide Antworten zusammen.",
                        style = QtTheme.type.bodySmall, color = QtTheme.colors.muted,
                    )
                }
                // Not answered yet: answer field and share button.
                else -> {
                    // Passing true as the multiline flag turns off single-line mode and makes the
                    // field at least three lines tall. Input is cut at 1200 characters.
                    QtField(
                        answer,
                        { text: String -> answer = text.take(1200) },
                        "Deine Antwort — nur für euch",
                        true,
                    )
                    // Only the trimmed answer is sent, and an answer that is blank after trimming
                    // keeps the button disabled.
                    QtPrimaryButton(
                        text = "Antwort teilen",
                        onClick = { model.respondMoment(answer.trim()) },
                        enabled = !isSaving && answer.trim().isNotEmpty(),
                    )
                    Text(
                        "Verschlüsselt gespeichert. $partner sieht deine Antwort erst, wenn ihr beide geantwortet habt.",
                        style = QtTheme.type.kicker, color = QtTheme.colors.muted,
                    )
                }
            }
        }
    }
}

/**
 * Labels one answer with its author, and a null response renders as an em dash.
 */
@Composable
private fun MomentAnswer(who: String, response: String?) {
    Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
        Kicker(who, color = QtTheme.colors.calmInk)
        Text(response ?: "—", style = QtTheme.type.body, color = QtTheme.colors.ink)
    }
}

/**
 * Card with an optional message field and one heartbeat button. A tap sends HERZSCHLAG with the
 * trimmed draft, or with null when the draft trims to empty, then clears the draft and plays the
 * pulse haptic. Every received gesture is listed below with no limit on the count.
 */
@Composable
private fun MailboxCard(
    gestures: List<GestureDto>,
    model: PaarViewModel,
    isSaving: Boolean,
    haptics: QtHaptics,
) {
    var draft by rememberSaveable { mutableStateOf("") }
    QtCard {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Kicker("Inbox")
            Text("Ein Puls für ihn.", style = QtTheme.type.bodySmall, color = QtTheme.colors.muted)
            QtField(
                draft,
                { value: String -> draft = value },
                "Nachricht (optional)",
            )
            QtPrimaryButton(
                text = "Puls senden",
                onClick = {
                    model.sendGesture(GestureKind.HERZSCHLAG, draft.trim().takeIf { it.isNotEmpty() })
                    draft = ""
                    haptics.pulse()
                },
                enabled = !isSaving,
            )
            gestures.forEach { gesture -> InboxRow(gesture) }
        }
    }
}

// Content of the mailbox card: quick gestures, a short note with send button,
// and up to six received items.
@Composable
private fun ColumnScope.MailboxCardBody(
    inbox: List<GestureDto>,
    sending: Boolean,
    haptics: QtHaptics,
    model: PaarViewModel,
    note: MutableState<String>,
) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Kicker("Briefkasten")
        Text(
            "Ein kleines Zeichen dalassen",
            color = QtTheme.colors.inkStrong,
            style = QtTheme.type.title
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The four quick gestures share one row, each with equal weight, in the order listed.
            for (kind in listOf(
                GestureKind.DENK_AN_DICH,
                GestureKind.KUSS,
                GestureKind.UMARMUNG,
                GestureKind.HERZSCHLAG
            )) {
                // A Surface with onClick stays clickable, so the sending check inside the lambda
                // is what drops taps while a request runs. HERZSCHLAG plays the heartbeat haptic
                // and the other kinds a soft tick, and the haptic fires before sendGesture is
                // called without a body.
                Surface(
                    onClick = {
                        if (!sending) {
                            if (kind == GestureKind.HERZSCHLAG) haptics.heartbeat() else haptics.softTick()
                            model.sendGesture(kind)
                        }
                    },
                    modifier = Modifier.weight(1f),
                    shape = CircleShape,
                    color = QtTheme.colors.surface2,
                    border = BorderStroke(1.dp, QtTheme.colors.line)
                ) {
                    Column(
                        modifier = Modifier.padding(vertical = 12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        Text(kind.glyph, color = QtTheme.colors.accentInk, style = QtTheme.type.title)
                        // Only the last word of the label is shown under the glyph.
                        Text(
                            kind.label.split(" ").last(),
                            color = QtTheme.colors.muted,
                            style = QtTheme.type.kicker
                        )
                    }
                }
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(modifier = Modifier.weight(1f)) {
                // Notes are cut at 1000 characters while typing, and sending needs non-blank text
                // and a view model that isn't busy.
                QtField(note.value, { note.value = it.take(1000) }, "Ein paar Worte …")
            }
            QtPrimaryButton(
                "Senden",
                enabled = !sending && note.value.trim().isNotEmpty(),
                onClick = { sendNote(model, note) }
            )
        }
        // The received list is left out entirely when empty. Otherwise only the first six entries
        // in list order are shown, so a seventh entry never appears here.
        if (inbox.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Kicker("Für dich hinterlassen", color = QtTheme.colors.calmInk)
                for (dto in inbox.take(6)) {
                    InboxRow(dto)
                }
            }
        }
    }
}

// Sends the typed mailbox note as a gesture and clears the input.
private fun sendNote(model: PaarViewModel, state: MutableState<String>) {
    // Sends the trimmed text as a NOTE gesture. Its only caller is disabled for blank text, so the
    // body is not empty here. The shared state is then cleared through the mailbox setter, which
    // recomposes the field as empty.
    model.sendGesture(
        GestureKind.NOTE,
        state.value.trim()
    )
    mailboxCardSetState(state, "")
}

/**
 * Maps dto.kind through GestureKind.fromId to get the glyph and label shown for the entry.
 */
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
            // A non-blank body is shown as it is. Otherwise the line reads sender, a dot, then the
            // kind label, with "Dein Lieblingsmensch" when fromName is null. Example: no body, no
            // sender and label X give "Dein Lieblingsmensch · X".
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
        // Unread entries get a small 8 dp accent dot at the end of the row.
        if (dto.unread) {
            Box(
                Modifier
                    .size(8.dp)
                    .background(QtTheme.colors.accent, CircleShape)
            )
        }
    }
}

/**
 * Owns the five saveable states of the account card: whether the form is open, the auth mode
 * (starting as "login"), the email and password drafts, and whether the unlink warning shows. Each
 * call site is a separate composition position with its own set, so the solo, waiting and linked
 * lists keep separate drafts.
 */
@Composable
private fun AccountSection(
    user: ApiUser?,
    model: PaarViewModel,
    busy: Boolean,
    linked: Boolean,
) {
    val open = rememberSaveable { mutableStateOf(false) }
    val tab = rememberSaveable { mutableStateOf("login") }
    val email = rememberSaveable { mutableStateOf("") }
    val password = rememberSaveable { mutableStateOf("") }
    val unlink = rememberSaveable { mutableStateOf(false) }
    QtCard {
        // Only a linked couple gets the unlink block below the account.
        AccountSectionContent(user, open, tab, linked, busy, unlink, model, email, password)
    }
}

/**
 * Reads the open flag of the account form. AccountSectionContent uses this and setAccountOpen to
 * toggle it.
 */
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

// Card content of the account section: the signed-out, guest or signed-in
// account view, the sign-in form and the unlink confirmation.
@Suppress("CyclomaticComplexMethod")
@Composable
fun ColumnScope.AccountSectionContent(
    user: ApiUser?,
    loginOpen: MutableState<Boolean>,
    authMode: MutableState<String>,
    linked: Boolean,
    busy: Boolean,
    unlinkOpen: MutableState<Boolean>,
    model: PaarViewModel,
    emailInput: MutableState<String>,
    passwordInput: MutableState<String>,
) {
    // Three mutually exclusive header variants, chosen by user: null means no account, isGuest
    // means a guest, and anything else is a full account.
    Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        if (user == null) {
            Kicker(text = "Konto")
            Text(
                text = "Du brauchst kein Konto \u2014 mit einem sicherst du euren Ort nur für später.",
                style = QtTheme.type.bodySmall, color = QtTheme.colors.muted,
            )
            // The toggle also sets the mode to "login", so reopening after switching to register
            // starts on the sign-in form again.
            QtGhostButton(
                text = if (!isAccountOpen(loginOpen)) "Anmelden" else "Lieber später",
                onClick = {
                    setAccountOpen(loginOpen, !isAccountOpen(loginOpen))
                    accountSectionSetMode(authMode, "login")
                },
            )
        } else if (user.isGuest) {
            Kicker(text = "Euren Ort sichern")
            Text(
                text = "Du bist als Gast hier \u2014 alles funktioniert. Mit E-Mail und Passwort " +
                    "bleibt euer Ort erhalten, falls dieses Gerät mal wegkommt.",
                style = QtTheme.type.bodySmall, color = QtTheme.colors.muted,
            )
            // For guests the same toggle sets the mode to "register", so the form opens as account
            // creation.
            QtGhostButton(
                text = if (!isAccountOpen(loginOpen)) "Jetzt sichern" else "Lieber später",
                onClick = {
                    setAccountOpen(loginOpen, !isAccountOpen(loginOpen))
                    accountSectionSetMode(authMode, "register")
                },
            )
        } else {
            Kicker(text = "Konto")
            // A signed-in account without an email shows an empty line.
            Text(text = user.email ?: "", style = QtTheme.type.bodySmall, color = QtTheme.colors.ink)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                QtGhostButton(text = "Abmelden", onClick = { model.logout() }, enabled = !busy)
            }
        }

        // The form shows only while open and while the user is absent or a guest. Once the user
        // becomes a full account, it hides even though the open flag stays true.
        AnimatedVisibility(
            visible = isAccountOpen(loginOpen) && (user == null || user.isGuest),
        ) {
            AccountForm(emailInput, passwordInput, busy, authMode, model)
        }

        // The unlink block depends only on linked, not on which account state is shown
        // above.
        if (linked) {
            Spacer(Modifier.height(2.dp))
            // Unlinking takes two taps. The first only sets unlinkOpen to show the warning, and
            // only "Ja, lösen" calls leaveCouple. "Abbrechen" stays enabled while busy.
            if (!unlinkOpen.value) {
                QtGhostButton(
                    text = "Verbindung lösen",
                    onClick = { unlinkOpen.value = true },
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
                        QtGhostButton(text = "Abbrechen", onClick = { unlinkOpen.value = false })
                        QtPrimaryButton(
                            text = "Ja, lösen",
                            onClick = { leaveCouple(model, unlinkOpen) },
                            enabled = !busy,
                        )
                    }
                }
            }
        }
    }
}

// Anmelde- bzw. Registrierformular im Kontobereich
@Composable
private fun AnimatedVisibilityScope.AccountForm(
    emailState: MutableState<String>,
    passwordState: MutableState<String>,
    accountBusy: Boolean,
    modeState: MutableState<String>,
    model: PaarViewModel,
) {
    // The three delegates write straight into the states owned by AccountSection, so the drafts
    // survive AnimatedVisibility hiding and showing the form.
    var accountMode by modeState
    var accountEmail by emailState
    var accountPassword by passwordState
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Email is trimmed on every change, so typed spaces never stick, while the password is
        // kept exactly as typed.
        QtField(accountEmail, { accountEmail = it.trim() }, "E-Mail", keyboardType = KeyboardType.Email)
        QtField(accountPassword, { accountPassword = it }, "Passwort (mind. 8 Zeichen)", password = true)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The mode is read on each tap: "register" calls register with a null third argument,
            // and any other value calls login. The button enables only when not busy, the email
            // contains an @ and the password has at least eight characters. "a@b" with "12345678"
            // passes, but "ab" does not.
            QtPrimaryButton(
                text = if (accountMode == "register") "Konto anlegen" else "Anmelden",
                onClick = {
                    if (accountMode == "register") model.register(accountEmail, accountPassword, null)
                    else model.login(accountEmail, accountPassword)
                },
                enabled = !accountBusy && accountEmail.contains("@") && accountPassword.length >= 8,
            )
            // Switches between the two modes, and the labels and primary action follow on the next
            // recomposition.
            QtGhostButton(
                if (accountMode == "register") "Ich habe ein Konto" else "Neu hier?",
                onClick = {
                    accountMode = if (accountMode == "register") "login" else "register"
                },
            )
        }
    }
}

/**
 * Hides the warning before asking the view model to leave, so it closes as soon as the tap is
 * handled.
 */
private fun leaveCouple(model: PaarViewModel, confirmState: MutableState<Boolean>) {
    var confirmLeave by confirmState
    confirmLeave = false
    model.leaveCouple()
}

/**
 * Shared outlined text field with theme colors and 12 dp corners. multiline turns off single-line
 * mode and sets at least three lines. password masks the text and forces the password keyboard,
 * overriding keyboardType.
 */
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
    // diff is the number of whole minutes since ts, truncated by integer division. Under one
    // minute, which includes future timestamps, gives "gerade eben". A diff of 59 gives "vor 59
    // Min." and 125 gives "vor 2 Std.". From 1440 minutes on, the short German date with an
    // abbreviated month is shown.
    val diff = (System.currentTimeMillis() - ts) / 60_000
    return when {
        diff < 1 -> "gerade eben"
        diff < 60 -> "vor $diff Min."
        diff < 1440 -> "vor ${diff / 60} Std."
        else -> SimpleDateFormat("d. MMM", Locale.GERMANY).format(Date(ts))
    }
}

/** Code-teilen: großer Code in Boxen, Hinweis, Warte-Pill. */
private fun LazyListScope.waitingItems(
    s: PaarUiState.Waiting,
    vm: PaarViewModel,
    busy: Boolean,
) {
    // Shows each character of the invite code in its own 40 by 50 dp box, followed by instructions
    // and a waiting indicator. The outer PaarScreen polls while this state lasts.
    item {
        QtCard {
            Column(
                Modifier.padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Kicker("Euer Einladungscode")
                Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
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
        // Withdrawing the invite calls leaveCouple, the same view model call that unlinks a
        // couple.
        QtGhostButton("Einladung zurückziehen", onClick = { vm.leaveCouple() }, enabled = !busy)
    }
    // The account section appears with its unlink block off, as in the solo state.
    item { AccountSection(s.user, vm, busy, false) }
}

// Setters that write a new text value into the remembered field states.
private fun redeemCardSetState(state: MutableState<String>, value: String) {
    state.value = value
}

private fun nameNudgeSetState(state: MutableState<String>, value: String) {
    state.value = value
}

private fun momentCardSetState(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Clears the mailbox note after sendNote has sent it.
 */
private fun mailboxCardSetState(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * The account toggle buttons call this to set the auth mode to "login" or "register".
 */
private fun accountSectionSetMode(state: MutableState<String>, value: String) {
    state.value = value
}

private fun accountSectionSetSecond(state: MutableState<String>, value: String) {
    state.value = value
}

private fun accountSectionSetThird(state: MutableState<String>, value: String) {
    state.value = value
}
