/*
 * Keeps the app holding media audio focus and a media session so that headset button presses reach
 * an OnMediaButtonListener, optionally backed by a looping player. init must run first to supply
 * the context, the listener and a main-thread handler. requestAudioFocus or reRegister then build
 * the session and focus request once, ask the AudioManager for focus and activate the session.
 * Focus changes and play, pause and stop commands all pass through the session callback, which
 * publishes a playback state and starts, pauses or stops the player. focusPlayState turns pause
 * and stop commands into play, and release tears everything down so the next registration builds
 * it fresh.
 */
package com.melleria.plugin.native_handler.audio_focus

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent

import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat

/**
 * 获取 Audio Focus.
 * 1.基于MediaSession事件传递；
 * 2.Audio Focus.
 */
class AudioFocusHelper {

    /**
     * Set only by init and dereferenced with !! in registerFocus, so registering before init
     * throws.
     */
    private var context: Context? = null
    private var onMediaButtonListener: OnMediaButtonListener? = null

    /**
     * 表示是否 注册成功，不一定代表当前注册。
     */
    private var registerState = false

    /**
     * Created by initSession and nulled by release; every use goes through ?., so commands sent
     * after release do nothing.
     */
    private var mediaSession: MediaSessionCompat? = null
    /**
     * Created in init; reRegister with a nonzero delay posts through it, so calling that before
     * init throws.
     */
    private lateinit var handler: Handler

    private var audioManager: AudioManager? = null
    /**
     * Built in initAudioManager together with audioManager, which lets requestAudioFocus use !! on
     * it once audioManager is non-null.
     */
    private var audioFocusRequestCompat: AudioFocusRequestCompat? = null
    private var transportControls: MediaControllerCompat.TransportControls? = null
    /**
     * Exists only after a registration asked for enablePlay; release frees and clears it.
     */
    private var audioFocusPlayer: AudioFocusPlayer? = null

    // 是否需要取得 MediaSession 控制权后，立刻播放。
    private var focusPlayState = false

    /**
     * Runs on the main looper given to the focus request. AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK and
     * any other value fall through with no action.
     */
    private val audioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> {
                // 失去音频焦点，并且可预判短时间内不会再获取到。
                mediaSession?.controller?.transportControls?.stop()
                // With its default stop = true this sends a second stop, gives up the request and
                // deactivates the session.
                abandonAudioFocus()
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                // 失去音频焦点。
                mediaSession?.controller?.transportControls?.pause()
                audioFocusPlayer?.let {
                    // The player is also paused here directly, because while focusPlayState is set
                    // the session's onPause starts playback instead.
                    if (it.isPlaying) it.pause()
                }
            }

            // Resumes through the session, so onPlay publishes PLAYING and starts the player.
            AudioManager.AUDIOFOCUS_GAIN -> {
                // 获取音频焦点。
                mediaSession?.controller?.transportControls?.play()
            }
        }
    }

    // <editor-fold defaultstate="collapsed" desc="-------- private--------">
    private fun initAudioManager(context: Context) {
        /*
         * AUDIOFOCUS_GAIN：获取音频焦点，并且可预判会长时间持续。
         * AUDIOFOCUS_LOSS_TRANSIENT：失去音频焦点，或临时获取。
         * AUDIOFOCUS_LOSS：失去音频焦点，并且可预判短时间内不会再获取到。
         * AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK：可临时失去音频焦点，降低自己的音量。
         */
        val audioAttributes = AudioAttributesCompat.Builder()
            .setUsage(AudioAttributesCompat.USAGE_MEDIA)
            .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
            .build()
        // Asks for long-term gain for music playback.
        audioFocusRequestCompat = AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
            .setOnAudioFocusChangeListener(audioFocusChangeListener, Handler(Looper.getMainLooper()))
            .setAudioAttributes(audioAttributes).build()

        // A null service leaves audioManager null, and requestAudioFocus then returns false.
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
    }

    // 通过 MediaSession 回调监听耳机按键事件。
    private fun initSession(context: Context) {
        mediaSession = MediaSessionCompat(context, "HeadsetEvent")
        transportControls = mediaSession!!.controller.transportControls

        mediaSession!!.setCallback(object : MediaSessionCompat.Callback() {
            override fun onPlay() {
                playEvent()
                super.onPlay()
            }

            override fun onStop() {
                // While focusPlayState is set a stop command becomes play, so the session keeps
                // reporting PLAYING and the player keeps running.
                if (focusPlayState) {
                    playEvent()
                } else {
                    mediaSession?.setPlaybackState(buildSimplePlaybackStateCompat(PlaybackStateCompat.STATE_STOPPED))
                    audioFocusPlayer?.apply {
                        stop()
                    }
                }
                super.onStop()
            }

            override fun onPause() {
                // Same inversion as onStop: for example, a headset pause with focusPlayState true
                // leaves the state at PLAYING.
                if (focusPlayState) {
                    playEvent()
                } else {
                    mediaSession?.setPlaybackState(buildSimplePlaybackStateCompat(PlaybackStateCompat.STATE_PAUSED))
                    audioFocusPlayer?.let {
                        if (it.isPlaying) it.pause()
                    }
                }
                super.onPause()
            }

            private fun playEvent() {
                mediaSession?.setPlaybackState(buildSimplePlaybackStateCompat(PlaybackStateCompat.STATE_PLAYING))
                audioFocusPlayer?.let {
                    if (!it.isPlaying) it.start()
                }
            }

            // Only key-down events are reported, so one press produces one listener call; key
            // codes for which getAudioFocusEvent returns null are dropped. The super call still
            // runs for every intent and its result is returned.
            override fun onMediaButtonEvent(mediaButtonIntent: Intent): Boolean {
                val event: KeyEvent? = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT)
                if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                    val headEvent = AudioFocusEvent.getAudioFocusEvent(event.keyCode)
                    if (headEvent != null) {
                        onMediaButtonListener?.onMediaButtonEvent(headEvent.btnName)
                    }
                }
                return super.onMediaButtonEvent(mediaButtonIntent)
            }

            // Every published state advertises this same fixed set of six actions, whatever the
            // current state.
            private fun getAvailableActions(): Long {
                return (PlaybackStateCompat.ACTION_STOP
                        or PlaybackStateCompat.ACTION_PAUSE
                        or PlaybackStateCompat.ACTION_PLAY
                        or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        or PlaybackStateCompat.ACTION_PLAY_PAUSE)
            }

            // Position is always reported as 0 at speed 1, stamped with elapsedRealtime.
            private fun buildSimplePlaybackStateCompat(state: Int): PlaybackStateCompat {
                return PlaybackStateCompat.Builder()
                    .setActions(getAvailableActions())
                    .setState(
                        state,
                        //playbackPosition
                        0L,
                        // playbackSpeed
                        1F,
                        SystemClock.elapsedRealtime()
                    )
                    .build()!!
            }
        })
    }

    /**
     * The session and focus request are built only on the first call after construction or
     * release. The player is checked separately, so a later call with enablePlay true can add it
     * to an existing registration.
     */
    private fun registerFocus(enablePlay: Boolean = false) {
        if (!registerState) {
            registerState = true
            initSession(context!!)
            initAudioManager(context!!)
        }

        if (enablePlay && audioFocusPlayer == null) {
            audioFocusPlayer = AudioFocusPlayer().apply {
                init(context!!)
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="-------- public --------">
    fun init(context: Context, onMediaButtonListener: OnMediaButtonListener) {
        // Must run before any other public method.
        this.context = context
        this.onMediaButtonListener = onMediaButtonListener
        this.handler = Handler(Looper.getMainLooper())
    }

    /**
     * 取消注册并重新注册。
     */
    fun reRegister(delayMillis: Long, enablePlay: Boolean = false) {
        // Tearing down first means the session, the request and the player are rebuilt. For
        // example, reRegister(500, true) releases now and registers with a new player 500 ms later
        // on the main thread.
        release()
        if (delayMillis == 0L) {
            registerFocus(enablePlay)
        } else {
            handler.postDelayed({ registerFocus(enablePlay) }, delayMillis)
        }
    }

    fun release(): Boolean {
        // Cleared so that the next registerFocus rebuilds the session and the request.
        registerState = false
        // A registration that reRegister posted and that has not run yet is dropped too.
        if (::handler.isInitialized) handler.removeCallbacksAndMessages(null)
        // Runs while the session and player still exist, so the stop still reaches them.
        abandonAudioFocus(true)
        transportControls = null
        mediaSession?.setCallback(null)
        mediaSession?.release()
        mediaSession = null

        audioFocusPlayer?.release()
        audioFocusPlayer = null
        audioFocusRequestCompat = null
        return true
    }

    fun setFocusPlayState(focusPlayState: Boolean) {
        this.focusPlayState = focusPlayState
    }

    /**
     * Returns true only when focus is granted. A failed or delayed grant returns false, and a
     * missing AudioManager returns false without asking.
     */
    fun requestAudioFocus(enablePlay: Boolean = false): Boolean {
        registerFocus(enablePlay)
        if (audioManager != null) {
            val focusRequests = AudioManagerCompat.requestAudioFocus(audioManager!!, audioFocusRequestCompat!!)
            return when (focusRequests) {
                AudioManager.AUDIOFOCUS_REQUEST_FAILED -> false
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> {
                    // The session is activated only after a grant.
                    mediaSession?.apply {
                        isActive = true
                    }
                    if (enablePlay) {
                        // Goes through the session so onPlay publishes PLAYING and starts the
                        // player.
                        mediaSession?.controller?.transportControls?.play()
                    }
                    true
                }
                else -> false
            }
        }
        return false
    }

    /**
     * With stop false this only gives up focus and deactivates the session. With stop true it also
     * sends stop to the session, and it stops the player directly only while focusPlayState is
     * set.
     */
    fun abandonAudioFocus(stop: Boolean = true): Boolean {
        audioFocusPlayer?.let {
            if (focusPlayState && stop) it.stop()
        }

        if (stop) {
            mediaSession?.controller?.transportControls?.stop()
        }

        if (audioFocusRequestCompat != null && audioManager != null) {
            AudioManagerCompat.abandonAudioFocusRequest(audioManager!!, audioFocusRequestCompat!!)
        }

        mediaSession?.apply {
            isActive = false
        }
        // Always returns true, whether or not a request existed to abandon.
        return true
    }
    // </editor-fold>

}
