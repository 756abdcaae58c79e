/*
 * Models the screen's states as a sealed set, so a `when` over it must handle loading, offline
 * with a message, solo, waiting with a shown code, and linked.
 */
package net.belrevo.qualitytouch.ui.paar

import net.belrevo.qualitytouch.data.api.ApiUser
import net.belrevo.qualitytouch.data.api.GestureDto
import net.belrevo.qualitytouch.data.api.MomentDto

sealed interface PaarUiState {
    data object Loading : PaarUiState
    data class Offline(val message: String) : PaarUiState
    data class Solo(val user: ApiUser?) : PaarUiState

    /** Angefragt; Code wird angezeigt bis das Paar steht. */
    data class Waiting(val code: String, val user: ApiUser?) : PaarUiState

    /**
     * Only this state carries partner data, inbox gestures and a moment; the user stays nullable
     * here as in Solo and Waiting.
     */
    data class Linked(
        val user: ApiUser?,
        val partnerName: String?,
        val since: Long?,
        val inbox: List<GestureDto>,
        val moment: MomentDto?,
    ) : PaarUiState
}
