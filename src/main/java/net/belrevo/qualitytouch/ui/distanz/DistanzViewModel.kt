package net.belrevo.qualitytouch.ui.distanz

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import net.belrevo.qualitytouch.data.api.ApiClient
import net.belrevo.qualitytouch.data.api.ApiException
import net.belrevo.qualitytouch.data.distance.RoomClient
import net.belrevo.qualitytouch.data.distance.RoomEvent
import net.belrevo.qualitytouch.data.distance.RoomStatus
import net.belrevo.qualitytouch.data.distance.TouchSignal

/**
 * Distanz-Raum: verbinden, Berührungssignale, Herzen und Notizen austauschen.
 */
class DistanzViewModel(private val api: ApiClient, private val room: RoomClient) : ViewModel() {

    private val _shortcut = MutableStateFlow(CoupleShortcut(false, null))
    val shortcut = _shortcut.asStateFlow()

    init {
        viewModelScope.launch {
            // Any failure here leaves the shortcut unlinked with no partner name, and sendNote
            // then skips the journal.
            _shortcut.value = runCatching {
                val status = api.coupleRoom(false)
                CoupleShortcut(status.linked, status.partnerName)
            }.getOrDefault(CoupleShortcut(false, null))
        }
    }

    val roomStatus: StateFlow<RoomStatus> = room.status

    /** Das zuletzt empfangene Signal; wird nach kurzer Zeit wieder geleert. */
    private val _incomingSignal = MutableStateFlow<TouchSignal?>(null)
    val incomingSignal = _incomingSignal.asStateFlow()

    /** Der Text einer empfangenen Notiz. */
    private val _incomingNote = MutableStateFlow<String?>(null)
    val incomingNote = _incomingNote.asStateFlow()

    /** Zählt hoch, sobald das Gegenüber ein Herz schickt. */
    private val _heartPulse = MutableStateFlow(0)
    val heartPulse = _heartPulse.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error = _error.asStateFlow()

    val roomCode: String? get() = room.code

    private val _busy = MutableStateFlow(false)
    val busy = _busy.asStateFlow()

    private var signalClearJob: Job? = null

    init {
        // Eintreffende Ereignisse verarbeiten; ein Signal wird nach kurzer Zeit wieder gelöscht.
        // signalClearJob wird gespeichert, damit ein folgendes Signal den alten Timer
        // abbrechen kann (sonst löscht der alte Timer das neue Signal zu früh).
        viewModelScope.launch {
            room.events.collect { event ->
                when (event) {
                    is RoomEvent.Signal -> {
                        // A StateFlow does not re-emit an equal value, so a repeated signal of the
                        // same kind only restarts the timer.
                        _incomingSignal.value = event.kind
                        signalClearJob?.cancel()
                        signalClearJob = viewModelScope.launch {
                            // The 2600 ms delay is restarted by every signal. For example, signals
                            // at 0 ms and 1000 ms keep the second one visible until about 3600 ms.
                            delay(2600)
                            _incomingSignal.value = null
                        }
                    }
                    is RoomEvent.Note -> _incomingNote.value = event.text
                    is RoomEvent.Heart -> _heartPulse.value += 1
                }
            }
        }
    }

    fun clearError() {
        _error.value = null
    }

    /** Die eingeblendete Notiz ist gelesen. */
    fun dismissNote() {
        _incomingNote.value = null
    }

    /**
     * Only ApiException becomes an error message, and other exceptions are not caught here. The
     * finally block clears busy on success, failure and cancellation, including after an early
     * return@action.
     */
    private fun action(block: suspend () -> Unit) {
        viewModelScope.launch {
            _busy.value = true
            try {
                block()
            } catch (e: ApiException) {
                _error.value = e.message
            } finally {
                _busy.value = false
            }
        }
    }

    /** „Jetzt koppeln“: den Raum des Paars öffnen und den Partner benachrichtigen. */
    fun connectCouple() {
        action {
            val status = api.coupleRoom(true)
            val code = status.code
            // Without a non-blank code there is nothing to connect to, so the room stays
            // untouched.
            if (!status.linked || code.isNullOrBlank()) {
                _error.value = "Dafür müsst ihr als Paar verbunden sein."
                return@action
            }
            room.connect(code)
            // Fehler beim Benachrichtigen werden ignoriert.
            runCatching { api.notifyPartnerInRoom() }
        }
    }

    /** Einen neuen Raum anlegen und betreten. */
    fun createRoom() {
        action {
            val created = api.createDistanceRoom()
            if (created.code.isNotBlank()) room.connect(created.code)
            else _error.value = "Der Raum konnte gerade nicht entstehen."
        }
    }

    /** Einem Raum beitreten, sofern er existiert und nicht voll ist. */
    fun join(code: String) {
        action {
            val status = api.checkDistanceRoom(code)
            when {
                !status.exists -> _error.value = "Diesen Raum gibt es nicht — prüft den Code."
                status.full -> _error.value = "In diesem Raum seid ihr schon zu zweit."
                else -> room.connect(code)
            }
        }
    }

    /** Ein Berührungssignal in den Raum senden. */
    fun sendSignal(kind: TouchSignal) {
        // Sends bypass action, so they set no busy state and report no error.
        viewModelScope.launch {
            room.send(
                "signal",
                buildJsonObject { put("kind", kind.id) },
            )
        }
    }

    /** Ein Herz in den Raum senden. */
    fun sendHeart() {
        viewModelScope.launch {
            room.send("reaction", buildJsonObject { put("glyph", "❤") })
        }
    }

    /** Eine Notiz in den Raum senden; als verbundenes Paar auch ins Tagebuch. */
    fun sendNote(text: String) {
        viewModelScope.launch {
            room.send(
                "note",
                buildJsonObject {
                    put("text", text)
                },
            )
            // Nur als verbundenes Paar zusätzlich ins Tagebuch speichern; Fehler werden ignoriert.
            if (_shortcut.value.linked) {
                runCatching { api.saveNoteToJournal(text) }
            }
        }
    }

    fun leaveRoom() {
        room.disconnect()
    }

    /** Der Einladungs-Link zum aktuellen Raum, oder null ohne Raum. */
    fun videoUrl(): String? = room.code?.let { "${api.serverBaseUrl}/distanz/koppeln?join=$it" }

    /** Beim Aufräumen die Raumverbindung trennen. */
    override fun onCleared() {
        room.disconnect()
    }

    companion object {
        fun factory(api: ApiClient, room: RoomClient): ViewModelProvider.Factory = viewModelFactory {
            initializer { DistanzViewModel(api, room) }
        }
    }
}
