package net.belrevo.qualitytouch.ui.paar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import net.belrevo.qualitytouch.data.api.ApiClient
import net.belrevo.qualitytouch.data.api.ApiException
import net.belrevo.qualitytouch.data.api.GestureKind

/**
 * Steuert die Paar-Ansicht: lädt den Zustand und führt die Aktionen aus — Code
 * erzeugen/einlösen, Paar verlassen, an-/abmelden. Nach jeder erfolgreichen Aktion
 * wird der Zustand neu gelesen.
 */
class PaarViewModel(private val api: ApiClient) : ViewModel() {

    private val _state = MutableStateFlow<PaarUiState>(PaarUiState.Loading)
    val state: StateFlow<PaarUiState> = _state.asStateFlow()

    /** Fehler einer einzelnen Aktion (z. B. falscher Code), getrennt von Lade-Fehlern. */
    private val _actionError = MutableStateFlow<String?>(null)
    val actionError: StateFlow<String?> = _actionError.asStateFlow()

    /** Läuft gerade eine Aktion? */
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    init {
        refresh()
    }

    fun clearError() { _actionError.value = null }

    /** Lädt den Paar-Zustand neu. Zeigt die Ladeanzeige nur, wenn showLoading gesetzt ist. */
    fun refresh(showLoading: Boolean = false) {
        viewModelScope.launch {
            // Without showLoading the old state stays visible until the new one arrives, so
            // background refreshes do not flicker.
            if (showLoading) _state.value = PaarUiState.Loading
            _state.value = loadState()
        }
    }

    private suspend fun loadState(): PaarUiState = try {
        val me = api.me()
        val couple = me.couple
        when {
            // No couple, or a couple not yet formed, both count as solo.
            couple == null || !couple.coupled ->
                PaarUiState.Solo(me.user)
            !couple.linked -> {
                // Code offen, noch niemand da.
                val code = couple.pendingCode
                // An open couple without a usable code also falls back to solo, so Waiting never
                // shows a blank code.
                if (code.isNullOrBlank()) PaarUiState.Solo(me.user)
                else PaarUiState.Waiting(code, me.user)
            }
            else -> coroutineScope {
                // Verbunden: Posteingang und Moment werden parallel geladen,
                // ein Fehler darin darf den Rest nicht kippen.
                val inbox = async { runCatching { api.inbox().inbox }.getOrDefault(emptyList()) }
                val moment = async { runCatching { api.moment().moment }.getOrNull() }
                PaarUiState.Linked(
                    user = me.user,
                    partnerName = couple.partnerName,
                    since = couple.since,
                    inbox = inbox.await(),
                    moment = moment.await()
                )
            }
        }
    } catch (e: ApiException) {
        // Only ApiException becomes Offline; any other exception is not caught here.
        PaarUiState.Offline(e.message ?: "Gerade keine Verbindung.")
    }

    /** Führt eine Aktion aus, zeigt ihren Fehler und lädt danach neu. */
    private fun action(block: suspend () -> String?) {
        viewModelScope.launch {
            _busy.value = true
            try {
                val error = block()
                // A failed action leaves the shown state as it was and skips the reload. A later
                // success does not clear this error; only clearError does.
                if (error != null) _actionError.value = error
                else _state.value = loadState()
            } catch (e: ApiException) {
                _actionError.value = e.message
            } finally {
                // Busy is reset even when the block throws.
                _busy.value = false
            }
        }
    }

    fun createInvite() = action {
        val r = api.createInvite()
        if (r.ok) null else r.error ?: "Das hat gerade nicht geklappt."
    }

    fun redeem(code: String) = action {
        val r = api.redeem(code)
        if (r.ok) null else r.error ?: "Dieser Code hat nicht funktioniert."
    }

    /** Das Paar verlassen. */
    fun leaveCouple() = action {
        val r = api.leaveCouple()
        if (r.ok) null else r.error ?: "Das hat gerade nicht geklappt."
    }

    fun login(email: String, password: String) = action {
        val r = api.login(email, password)
        if (r.ok) null else r.error ?: "Anmeldung hat nicht geklappt."
    }

    /** Ein neues Konto anlegen; der Name ist optional. */
    fun register(email: String, password: String, name: String?) = action {
        val r = api.register(email, password, name)
        if (r.ok) null else r.error ?: "Registrierung hat nicht geklappt."
    }

    fun logout() = action {
        // The result of logout is ignored, so the state is always reloaded afterwards.
        api.logout()
        null
    }

    /** Den eigenen Namen ändern. */
    fun setName(name: String) = action {
        val r = api.setName(name)
        if (r.ok) null else r.error ?: "Der Name konnte nicht gespeichert werden."
    }

    /** Eine Geste hinterlegen. */
    fun sendGesture(kind: GestureKind, text: String? = null) = action {
        // Any error text from the server is ignored here; the user always sees this fixed message.
        if (api.sendGesture(kind, text).ok) null else "Die Geste konnte gerade nicht hinterlegt werden."
    }

    /** Auf den Moment antworten. */
    fun respondMoment(text: String) = action {
        if (api.respondMoment(text).ok) null else "Deine Antwort konnte gerade nicht gespeichert werden."
    }

    companion object {
        fun factory(api: ApiClient): ViewModelProvider.Factory = viewModelFactory {
            initializer { PaarViewModel(api) }
        }
    }
}
