package net.belrevo.qualitytouch.ui.paar

import androidx.compose.runtime.MutableState

// Setters that write a new text value into the remembered field states.
private fun redeemCardSetState(state: MutableState<String>, value: String) {
    // Assigning the value makes Compose recompose every reader of this state; text is stored
    // exactly as given, empty included, without trimming.
    state.value = value
}

private fun nameNudgeSetState(state: MutableState<String>, value: String) {
    state.value = value
}

private fun momentCardSetState(state: MutableState<String>, value: String) {
    state.value = value
}

private fun mailboxCardSetState(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Each account setter changes only the state passed in.
 */
private fun accountSectionSetFirst(state: MutableState<String>, value: String) {
    state.value = value
}

private fun accountSectionSetSecond(state: MutableState<String>, value: String) {
    state.value = value
}

private fun accountSectionSetThird(state: MutableState<String>, value: String) {
    state.value = value
}
