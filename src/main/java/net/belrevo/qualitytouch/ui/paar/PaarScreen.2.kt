package net.belrevo.qualitytouch.ui.paar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import net.belrevo.qualitytouch.ui.components.Kicker
import net.belrevo.qualitytouch.ui.components.QtCard
import net.belrevo.qualitytouch.ui.components.QtGhostButton
import net.belrevo.qualitytouch.ui.theme.QtTheme

@Composable
fun PaarScreen(
    viewModel: PaarViewModel,
    onAction: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read here but only passed on to the Linked items.
    val haptics = LocalQtHaptics.current
    val uiState by viewModel.state.collectAsState()
    val hintShown by viewModel.partnerHintShown.collectAsState()
    val message by viewModel.message.collectAsState()

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Kicker("Euer Paar-Raum")
                // uiState is a delegated property, so the `is` check can't smart-cast it; this
                // local copy lets the Linked branch read partnerName.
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
                // since holds epoch milliseconds, as Date(long) expects; a state other than
                // Linked, or a null value, hides the line.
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
        // notice is a local copy of the delegated message so the null check smart-casts it to a
        // non-null String for Text. Emitting it before the state items keeps it above them in
        // every state.
        if (notice != null) {
            item {
                QtCard(
                    onClick = { viewModel.clearError() },
                    highlighted = true,
                    corner = 14.dp,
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

        // Binding uiState to state smart-casts each branch to its subtype, and the exhaustive when
        // must cover every PaarUiState case.
        when (val state = uiState) {
            is PaarUiState.Loading -> item { CircularProgressIndicator() }
            is PaarUiState.Offline -> item {
                QtCard(highlighted = true) {
                    Column(
                        modifier = Modifier.padding(20.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        Text(state.message, color = QtTheme.colors.ink, style = QtTheme.type.body)
                        QtGhostButton("Erneut versuchen", onClick = { viewModel.refresh(true) })
                    }
                }
            }
            is PaarUiState.Solo -> soloItems(state, viewModel, hintShown)
            is PaarUiState.Waiting -> waitingItems(state, viewModel, hintShown)
            is PaarUiState.Linked -> linkedItems(state, viewModel, hintShown, haptics, onAction)
        }
    }
}
