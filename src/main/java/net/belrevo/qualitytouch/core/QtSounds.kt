/*
 * Plays the app's three short feedback sounds: the pool and its three sample ids are set up once
 * at construction, and each public call plays one sample.
 */
package net.belrevo.qualitytouch.core

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import net.belrevo.qualitytouch.R

/** The app's three short sounds, loaded once into a SoundPool. */
class QtSounds(context: Context) {
    /**
     * At most two of these sounds can play at the same time.
     */
    private val pool = SoundPool.Builder()
        .setMaxStreams(2)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build(),
        )
        .build()
    /**
     * SoundPool loads asynchronously, so a play call made before loading finishes can stay silent.
     */
    private val doneId = pool.load(context, R.raw.sound_done, 1)
    private val heartId = pool.load(context, R.raw.sound_heart, 1)
    private val signalId = pool.load(context, R.raw.sound_signal, 1)

    fun done() = play(doneId)
    fun heart() = play(heartId)
    fun signal() = play(signalId)

    private fun play(id: Int) {
        // Left and right volume 0.8, priority 1, no loop (0) and normal rate (1).
        pool.play(id, 0.8f, 0.8f, 1, 0, 1f)
    }
}
