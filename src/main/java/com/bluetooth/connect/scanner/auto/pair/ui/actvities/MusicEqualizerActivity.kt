/*
 * Shows an audio effects screen: a global equalizer and bass boost on audio session 0, a music
 * volume dial, and playback of one picked audio file. onCreate binds the views and restores the
 * saved switch state, then wires the switch, the five band bars, bass boost and volume, in that
 * order. The effects are created once during setup and released only in onDestroy. The player is
 * released in both onStop and onDestroy and is recreated lazily when playback is requested. The
 * file pick result and the preset menu choice both go to an EqualizerFilePickCallback built with
 * this activity.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.content.Intent
import android.media.AudioManager
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.extensions.*
import com.bluetooth.connect.scanner.auto.pair.musicplayer.MyMusicPlayer
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper
import com.king.view.arcseekbar.ArcSeekBar

/**
 * Handles every clickable view itself through onClick, and dispatches on the view id.
 */
class MusicEqualizerActivity : BaseActivity(), View.OnClickListener {

    /**
     * Its checked state is restored from the "getIsEqualizerOn" preference and decides whether
     * both effects start enabled.
     */
    lateinit var equalizerSwitchCompat: SwitchCompat
    /**
     * Hidden at start only when the saved equalizer state is on, so otherwise it stays over the
     * controls.
     */
    lateinit var equalizerAlphaView: View
    lateinit var seekBar60Hz: SeekBar
    lateinit var seekBar230Hz: SeekBar
    lateinit var seekBar910Hz: SeekBar
    lateinit var seekBar3_5KHz: SeekBar
    lateinit var seekBar14KHz: SeekBar

    lateinit var seekBarBassBoost: ArcSeekBar
    lateinit var seekBarVolume: ArcSeekBar

    lateinit var playPauseImg: ImageView

    lateinit var selectedMusicTypeTxt: TextView
    lateinit var premiumIcon: ImageButton

    /**
     * Stays null if creation fails on the device; the band listeners check for null, so moving a
     * bar then does nothing.
     */
    var equalizer: Equalizer? = null
    /**
     * Null after a failed creation; the bass dial listener skips both saving and applying in that
     * case.
     */
    var bassBoost: BassBoost? = null
    /**
     * Set to null in onStop and onDestroy, so every play path re-creates it when it is missing.
     */
    var musicPlayer: MyMusicPlayer? = null
    /**
     * The pause button does nothing while this is null.
     */
    var musicUri: Uri? = null
    var prefHelper: PrefHelper? = null

    // Modern Activity Result API registration for file picking
    private val audioPickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        EqualizerFilePickCallback(this)
    )

    /**
     * Assigned in setupSeekbarVolume and used later by the volume dial listener.
     */
    var audioManager: AudioManager? = null
    var initialFlag = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enable Edge-to-Edge strategy
        enableEdgeToEdge()
        setContentView(R.layout.activity_music_equalizer)

        // The listener returns the insets unchanged and applies no padding to the root view.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            insets
        }

        // Ensure status bar icons contrast with background (Light theme = Dark icons)
        try {
            // Wrapped in a try so a failure to adjust the status bar icons cannot stop the screen
            // from opening.
            val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
            windowInsetsController.isAppearanceLightStatusBars = true
        } catch (ignored: Exception) { }

        prefHelper = PrefHelper.getInstance(this)
        musicPlayer = MyMusicPlayer(this)

        equalizerSwitchCompat = findViewById<SwitchCompat>(R.id.switch_eq)

        equalizerAlphaView = findViewById<View>(R.id.layout_alpha_view)

        seekBar60Hz = findViewById<SeekBar>(R.id.seekbar_60hz)
        seekBar230Hz = findViewById<SeekBar>(R.id.seekbar_230hz)
        seekBar910Hz = findViewById<SeekBar>(R.id.seekbar_910hz)
        seekBar3_5KHz = findViewById<SeekBar>(R.id.seekbar_3_5khz)
        seekBar14KHz = findViewById<SeekBar>(R.id.seekbar_14khz)

        seekBarBassBoost = findViewById<ArcSeekBar>(R.id.seekbar_bass)
        seekBarVolume = findViewById<ArcSeekBar>(R.id.seekbar_volume)

        playPauseImg = findViewById<ImageView>(R.id.button_pause)

        selectedMusicTypeTxt = findViewById<TextView>(R.id.txt_music)
        premiumIcon = findViewById<ImageButton>(R.id.btn_premium)

        premiumIcon.setOnClickListener(this)

        selectedMusicTypeTxt.setOnClickListener(this)

        findViewById<ImageView>(R.id.button_back)
            .setOnClickListener(this)

        findViewById<RelativeLayout>(R.id.btn_local_music)
            .setOnClickListener(this)

        findViewById<ImageView>(R.id.button_pause)
            .setOnClickListener(this)

        // The switch must hold the saved state before the setup calls below, because they read
        // isChecked to enable the effects.
        equalizerSwitchCompat.setChecked(prefHelper?.prefs?.getBoolean("getIsEqualizerOn", false) == true)

        if (prefHelper?.prefs?.getBoolean("getIsEqualizerOn", false) == true) {
            equalizerAlphaView.setVisibility(View.GONE)
        }

        // Effects are created after the switch listener is attached.
        setSwitchListener()
        setupSeekbarsEqualizer()
        setupSeekbarBassBoost()
        setupSeekbarVolume()

        checkPermissions(this)

        // The premium button shows only when purchase is false and the premium flag is true; a
        // null prefHelper hides it.
        if (prefHelper?.isAppPurchased() == false && prefHelper?.isPremiumBtnShow() == true) {
            premiumIcon.setVisibility(View.VISIBLE)
        } else {
            premiumIcon.setVisibility(View.GONE)
        }

        // native ad
        val nativeAdLayout = findViewById<FrameLayout>(R.id.nativeAdLayout)
        val showAds = prefHelper?.isNativeRestAllAdShow() == true

        showNativeAd(this, nativeAdLayout, showAds, false, false)

    }

    /**
     * Starts playing the given audio, or pauses it if it is already playing.
     */
    fun playOrPauseMusic(uri: Uri) {
        // Toggles playback: a missing player or a null mediaPlayer counts as not playing, so
        // play(uri) starts it; otherwise the position is saved and playback pauses.
        if (musicPlayer == null) {
            musicPlayer = MyMusicPlayer(this)
        }
        if (musicPlayer!!.mediaPlayer?.isPlaying != true) {
            musicPlayer!!.play(uri)
            playPauseImg.setImageResource(R.drawable.ic_pause)
            return
        }
        val player = musicPlayer!!
        val mediaPlayer = player.mediaPlayer
        if (mediaPlayer != null && mediaPlayer.isPlaying) {
            // Stores the current position on the player before pausing.
            player.playbackPosition = mediaPlayer.currentPosition
            mediaPlayer.pause()
        }
        playPauseImg.setImageResource(R.drawable.ic_play)
    }

    override fun onClick(v: View?) {
        if (v == null) return
        // Each branch handles one view id and returns, so at most one action runs per click.
        if (v.getId() == R.id.button_back) {
            backPressCallback.handleOnBackPressed()
            return
        }

        if (v.getId() == R.id.btn_premium) {
            premiumDialog?.showPremiumDialog(this) {}
            return
        }

        if (v.getId() == R.id.btn_local_music) {
            prefHelper?.recordAction()
            try {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.setType("audio/*")
                audioPickerLauncher.launch(intent)
            } catch (ignored: Exception) {
            }
            return
        }

        if (v.getId() == R.id.txt_music) {
            prefHelper?.recordAction()
            // Offers nine named presets anchored to the label; the chosen item goes to a new
            // EqualizerFilePickCallback.
            val popupMenu = PopupMenu(this, selectedMusicTypeTxt)
            popupMenu.getMenu().add("Classic")
            popupMenu.getMenu().add("Dance")
            popupMenu.getMenu().add("Folk")
            popupMenu.getMenu().add("Flat")
            popupMenu.getMenu().add("Pop")
            popupMenu.getMenu().add("Jazz")
            popupMenu.getMenu().add("Rock")
            popupMenu.getMenu().add("Hip Hop")
            popupMenu.getMenu().add("Heavy Metal")
            popupMenu.setOnMenuItemClickListener(EqualizerFilePickCallback(this))
            popupMenu.show()
            return
        }

        if (v.getId() == R.id.button_pause) {
            // Without a picked file there is nothing to play, so the button is ignored.
            if (musicUri == null) return

            if (musicPlayer == null) musicPlayer = MyMusicPlayer(this)

            // Same toggle as playOrPauseMusic, using the stored musicUri and also recording the
            // action afterward.
            if (musicPlayer!!.mediaPlayer?.isPlaying == true) {
                musicPlayer?.let { player ->
                    val mediaPlayerEff = player.mediaPlayer
                    if (mediaPlayerEff != null && mediaPlayerEff.isPlaying) {
                        player.playbackPosition = mediaPlayerEff.currentPosition
                        mediaPlayerEff.pause()
                    }
                }
                playPauseImg.setImageResource(R.drawable.ic_play)
            } else {
                playPauseImg.setImageResource(R.drawable.ic_pause)
                musicUri?.let { musicPlayer?.play(it) }
            }
            prefHelper?.recordAction()
            return
        }
    }

    /**
     * Stops playback if it is running, resets the position, releases and clears the media player,
     * then releases both effects.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (musicPlayer != null) {
            if (musicPlayer!!.mediaPlayer != null) {
                val mp = musicPlayer!!.mediaPlayer
                if (mp!!.isPlaying()) {
                    mp.stop()
                }
                musicPlayer!!.playbackPosition = 0
                mp.release()
                musicPlayer!!.mediaPlayer = null
            }
            musicPlayer = null
        }
        if (equalizer != null) {
            equalizer!!.release()
        }
        if (bassBoost != null) {
            bassBoost!!.release()
        }
    }

    /**
     * Releases only the player; the equalizer and bass boost stay alive until onDestroy.
     */
    override fun onStop() {
        super.onStop()
        if (musicPlayer != null) {
            if (musicPlayer!!.mediaPlayer != null) {
                val mp = musicPlayer!!.mediaPlayer
                if (mp!!.isPlaying()) {
                    mp.stop()
                }
                musicPlayer!!.playbackPosition = 0
                mp.release()
                musicPlayer!!.mediaPlayer = null
            }
            musicPlayer = null
        }
    }

    private fun setSwitchListener() {
        // All switch changes go to CompoundCheckedListener, created with this activity and 0.
        equalizerSwitchCompat.setOnCheckedChangeListener(CompoundCheckedListener(this, 0))
    }

    private fun setupSeekbarsEqualizer() {
        try {
            // Priority 0 on audio session 0 attaches the effect to the global output mix instead
            // of one player, so it shapes any music playing. It starts as the switch is, and is only turned
            // on through the switch.
            equalizer = Equalizer(0, 0)
            // The effect is built disabled or enabled to match the switch, and only the switch
            // turns it on later.
            equalizer!!.setEnabled(equalizerSwitchCompat.isChecked)

            logMessage("setupSeekbarsEqualizer: initialized successfull ")
        } catch (ex: Exception) {
            // On failure the band bars are disabled and equalizer stays null, so their listeners
            // apply nothing.
            val message = getString(R.string.unable_to_add_equalizer_in_current_device)
            showToast(this, message)
            setBandsEnabled(false)
        }

        seekBar60Hz.setOnSeekBarChangeListener(setSeekBarListener(0))

        seekBar230Hz.setOnSeekBarChangeListener(setSeekBarListener(1))

        seekBar910Hz.setOnSeekBarChangeListener(setSeekBarListener(2))

        seekBar3_5KHz.setOnSeekBarChangeListener(setSeekBarListener(3))

        seekBar14KHz.setOnSeekBarChangeListener(setSeekBarListener(4))
    }

    private fun setupSeekbarBassBoost() {
        try {
            // Uses the same global session 0 as the equalizer and starts enabled to match the
            // switch.
            bassBoost = BassBoost(0, 0)
            bassBoost!!.setEnabled(equalizerSwitchCompat.isChecked)
            // Restores the last saved dial value, or 0 if nothing was saved.
            val progress = prefHelper!!.prefs.getInt("getLastSavedBass", 0)
            seekBarBassBoost.setProgress(progress)
            // The dial value is scaled by 10 into a BassBoost strength; for example, 50 becomes
            // 500.
            bassBoost!!.setStrength((progress * 10).toShort())
        } catch (ex: Exception) {
            // Disabling both the view and dragging keeps the dial from being moved when no bass
            // boost exists.
            seekBarBassBoost.setEnabled(false)
            val message = getString(R.string.unable_to_add_bass_boost_in_current_device)
            showToast(this, message)
            seekBarBassBoost.setEnabledDrag(false)
            logMessage("setupSeekbarBassBoost: " + ex.message)
        }

        seekBarBassBoost.setOnChangeListener(ArcSeekBar.OnChangeListener { progress1 ->
            try {
                if (bassBoost != null) {
                    // Each change is saved before it is applied, so the next screen start restores
                    // the value set last.
                    prefHelper!!.prefs.edit()
                        .putInt("getLastSavedBass", progress1.toInt())
                        .apply()
                    // Uses the same scale by 10 as at startup; for example, 73 becomes 730.
                    bassBoost!!.setStrength((progress1 * 10).toInt().toShort())
                }
            } catch (ex: Exception) {
            }
        })
    }

    private fun setupSeekbarVolume() {
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        // The dial range matches the device's music stream range, and it starts at the current
        // volume.
        val maxVolume = audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val currentVolume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
        seekBarVolume.setMax(maxVolume)
        seekBarVolume.setProgress(currentVolume)

        seekBarVolume.setOnChangeListener(ArcSeekBar.OnChangeListener { progress ->
            try {
                // Flags of 0 change the volume without showing the system volume UI; errors are
                // ignored.
                audioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, progress.toInt(), 0)
            } catch (ignored: Exception) {
            }
        })
    }

    /**
     * Sets the five band bars from indexes 0 to 4 of the array, which must have at least five
     * entries. Each setProgress fires that bar's listener, which pushes the new level to the
     * equalizer when one exists.
     */
    fun updateBandProgress(bandLevel: Array<Int>) {
        premiumDialog?.showPremiumDialog(this) {}
        seekBar60Hz.setProgress(bandLevel[0])
        seekBar230Hz.setProgress(bandLevel[1])
        seekBar910Hz.setProgress(bandLevel[2])
        seekBar3_5KHz.setProgress(bandLevel[3])
        seekBar14KHz.setProgress(bandLevel[4])
    }

    /**
     * Enable or disable all equalizer band seek bars.
     * @param enable yes or no
     */
    fun setBandsEnabled(enable: Boolean) {
        // Disables only the five band bars; the bass and volume dials are not affected.
        seekBar60Hz.setEnabled(enable)
        seekBar230Hz.setEnabled(enable)
        seekBar910Hz.setEnabled(enable)
        seekBar3_5KHz.setEnabled(enable)
        seekBar14KHz.setEnabled(enable)
    }

    /**
     * A custom SeekBarListener is necessary to handle the equalizer settings of each seekbar.
     *
     * @param seekbarNumber the index of the equalizer band
     */
    private fun setSeekBarListener(seekbarNumber: Int): SeekBar.OnSeekBarChangeListener {
        // Each listener is bound to one band index, 0 to 4, in the same order as the bars are
        // wired in setupSeekbarsEqualizer.
        return object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}

            /**
             * fromUser is not checked, so changes made in code apply to the equalizer just as user
             * drags do.
             */
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                try {
                    if (equalizer != null) {
                        // Maps progress to millibels centred at 50: progress 50 gives 0, progress
                        // 0 gives -1000, and progress 100 gives 1000.
                        equalizer!!.setBandLevel(
                            seekbarNumber.toShort(),
                            ((progress - (50)) * (20)).toShort()
                        )
                    }
                } catch (_: UnsupportedOperationException) {
                    // Band errors are only logged, so a rejected level leaves the bar moved while
                    // the effect stays unchanged.
                    logMessage("setSeekBarListener: UnsupportedOperationException ")
                } catch (e: Exception) {
                    logMessage("setSeekBarListener: " + e.message)
                }
            }
        }
    }
}
