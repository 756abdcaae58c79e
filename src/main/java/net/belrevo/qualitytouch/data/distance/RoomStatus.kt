package net.belrevo.qualitytouch.data.distance

/** Zustand der Verbindung zu einem geteilten Raum. */
sealed interface RoomStatus {
    /** Kein Raum. */
    data object Idle : RoomStatus

    /** Ein Raum wird angelegt. */
    data object Connecting : RoomStatus

    /** Der Raum existiert, der zweite Platz ist noch frei. */
    data object Waiting : RoomStatus

    /** Beide Plätze des Raumes sind belegt. [partnerOnline]: ob das Gegenüber online ist. */
    data class Connected(val partnerOnline: Boolean) : RoomStatus

    /** Zugang verweigert; [reason] nennt den Grund. */
    data class Denied(val reason: String) : RoomStatus

    /**
     * Any failure other than a refused access; [message] carries the text to show.
     */
    data class Error(val message: String) : RoomStatus
}
