package net.belrevo.qualitytouch.data.distance

/**
 * Live-Ereignisse innerhalb des verbundenen Raumes.
 */
sealed interface RoomEvent {
    /** Das Gegenüber schickt ein Berührungssignal. */
    data class Signal(val kind: TouchSignal) : RoomEvent

    /** Kurze Notiz vom Gegenüber. */
    data class Note(val text: String) : RoomEvent

    /** Ein Herz vom Gegenüber, dargestellt durch [glyph]. */
    data class Heart(val glyph: String) : RoomEvent
}
