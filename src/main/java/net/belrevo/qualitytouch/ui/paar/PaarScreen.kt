package net.belrevo.qualitytouch.ui.paar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay
import net.belrevo.qualitytouch.core.QtHaptics
import net.belrevo.qualitytouch.ui.localAppContainer

@Composable
fun PaarScreen(onOpenDistanz: () -> Unit) {
    val container = localAppContainer.current
    // viewModel uses the factory only when no instance exists, so recomposition keeps the same
    // view model.
    val factory = PaarViewModel.factory(container.apiClient)
    val vm: PaarViewModel = viewModel(factory = factory)
    val state by vm.state.collectAsState()
    val busy by vm.busy.collectAsState()
    val actionError by vm.actionError.collectAsState()
    val context = LocalContext.current
    val haptics = remember { QtHaptics(context) }

    // Re-check pairing every 5 seconds while waiting.
    val waiting = state is PaarUiState.Waiting
    // Keyed on waiting, so it restarts on entering Waiting and is cancelled on leaving it.
    LaunchedEffect(waiting) {
        // The delegate reads the current state each pass, so polling stops once Waiting ends; the
        // first refresh comes after 5 seconds, not at once.
        while (state is PaarUiState.Waiting) {
            delay(5_000L)
            vm.refresh()
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().statusBarsPadding(),
        contentPadding = PaddingValues(start = 22.dp, top = 26.dp, end = 22.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        paarListContent(vm, haptics, onOpenDistanz, state, actionError, busy, this)
    }
}
