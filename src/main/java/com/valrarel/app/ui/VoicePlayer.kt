package com.valrarel.app.ui

import android.media.AudioManager
import android.media.MediaPlayer
import java.io.IOException

/**
 * The voice-note player of a screen's order lists. A clip starts once buffered; one that failed
 * to load is loaded again on the next tap.
 */
class VoicePlayer : MediaPlayer() {

    /**
     * The voice URL the player holds: a paused clip of it resumes, another order's clip replaces
     * it. Null while none is loaded.
     */
    private var voice: String? = null

    init {
        setAudioStreamType(AudioManager.STREAM_MUSIC)
        // Playback begins only once prepareAsync has buffered the clip.
        setOnPreparedListener { it.start() }
        // The URL is forgotten, so the next tap loads it again. Returning false also calls the
        // completion listener.
        setOnErrorListener { _, _, _ -> voice = null; false }
    }

    /**
     * play=true loads the order's voice URL and starts it, or resumes it when the player holds
     * it. play=false pauses, or stops a clip that is still buffering.
     */
    fun play(voice: String, play: Boolean) {
        if (play){
            try {
                if (this.voice != voice) {
                    reset()
                    // Cleared before setDataSource, so a throw there leaves no URL held and the
                    // next tap retries.
                    this.voice = null
                    setDataSource(voice)
                    this.voice = voice
                    // Buffers off the main thread; the prepared listener starts it.
                    prepareAsync()
                } else start()
            } catch (e: IllegalArgumentException){
                e.printStackTrace()
            } catch (e: SecurityException){
                e.printStackTrace()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            } catch (e: IOException){
                e.printStackTrace()
            }
        }else{
            // While buffering isPlaying is false, so this tap resets and drops the load rather
            // than pausing.
            if (isPlaying) pause() else { reset(); this.voice = null }
        }
    }
}
