/*
 * Ties one MediaPlayer to the system audio focus and to the choice between loudspeaker and
 * earpiece output. Focus changes adjust the volume or stop playback and notify the
 * OnAudioPauseListener. Switching output resets a playing player and hands its position back to
 * that listener so the caller can restart it. On completion the manager returns to the loudspeaker
 * and gives up focus; onDestory stops and releases the player and abandons focus.
 */
package cn.brinobex.product.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

/**
 * 音频 AudioFocus 管理类
 */

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener{

    private AudioManager audioManager ;
    
    private MediaPlayer mMediaPlayer = null;

    private OnAudioPauseListener mOnAudioPauseListener = null;
    
    /**
     * Starts true, so a new manager begins in loudspeaker mode; only speakerphoneOff and
     * speakerphoneOn change it.
     */
    private boolean isSpeakerphone = true;

    private Activity mActivity = null;

    private MediaPlayer.OnCompletionListener mOnCompletionListener = null;


    /**
     * 音频监听
     */
    public interface OnAudioPauseListener{
        void pause();   // 暂停
        void onCompletion(MediaPlayer mp);
        /**
         * Called only after a playing player was reset by an output switch. playIng is then always
         * true, and mSeconds receives getCurrentPosition(), which is in milliseconds.
         */
        void onAudioStreamType(boolean playIng, int mSeconds);  // 扬声器和听筒的切换
    }
    
    /**
     * With no player yet, updateSpeakerphone only sets the AudioManager mode and speaker flag; the
     * stream-type step returns early.
     */
    public AudioFocusManager(Activity activity){
        this.mActivity = activity;
        audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        updateSpeakerphone();
    }

    public AudioFocusManager(Activity activity, MediaPlayer mediaPlayer){
        this.mActivity = activity;
        audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        setMediaPlayer(mediaPlayer);
    }

    /**
     * 获得当前音频的播放资源
     */
    public boolean requestAudioFocus(){
        // The stream asked for follows the output mode: music on the loudspeaker, voice call on
        // the earpiece.
        int ret = audioManager.requestAudioFocus(this,
                isSpeakerphone() ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN);

        return ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * 释放资源
     * mediaplayer资源得释放
     */
    public void onDestory(){
        stopMediaPlayer();

        // stopMediaPlayer may already have reset the player. The catch swallows any
        // IllegalStateException from pause or stop, so release still runs.
        if (mMediaPlayer != null){
            try {
                mMediaPlayer.pause();
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        abandonAudioFocus();
    }

    /**
     * 不需要音频资源的时候要释放资源
     */
    public void abandonAudioFocus(){
        audioManager.abandonAudioFocus(this);
    }

    public void setMediaPlayer(MediaPlayer mMediaPlayer) {
        this.mMediaPlayer = mMediaPlayer;

        if ( this.mMediaPlayer != null) {
            // Built once and reused for later players. On completion the player is no longer
            // playing, so speakerphoneOn only sets its stream type without a reset before focus is
            // abandoned.
            if (mOnCompletionListener == null){
                mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        speakerphoneOn();
                        abandonAudioFocus();
                        if (mOnAudioPauseListener != null){
                            mOnAudioPauseListener.onCompletion(mp);
                        }
                    }
                };
            }
            this.mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
        }
        updateSpeakerphone();
    }

    public void setOnAudioPauseListener(OnAudioPauseListener onAudioPauseListener) {
        this.mOnAudioPauseListener = onAudioPauseListener;
    }

    public boolean isSpeakerphone() {
        return isSpeakerphone;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                //重新获取音频焦点时，恢复播放音量
                if (mMediaPlayer != null){
                    mMediaPlayer.setVolume(1.0f,1.0f);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                //失去音频焦点后就停止MediaPlayer
                stopMediaPlayer();
                // 不经过 mMediaPlayer.onCompletion
                if (mOnAudioPauseListener != null){
                    mOnAudioPauseListener.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                //当失去音频焦点IAudio.FOCUS_LOSS_TRANSIENT时应该暂停音频的播放
                if (mOnAudioPauseListener != null){
                    mOnAudioPauseListener.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                //失去焦点AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK 应该降低播放的声音
                if (mMediaPlayer != null){
                    mMediaPlayer.setVolume(0.5f, 0.5f);
                }
                break;
        }
    }

    /**
     * 使用听筒
     */
    @SuppressWarnings("deprecation")
    public void speakerphoneOff() {
        audioManager.setSpeakerphoneOn(false);
        // Communication mode from API 11 onward, in-call mode below that.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        // Flipped after the stream switch; from here on requestAudioFocus asks for the voice-call
        // stream.
        isSpeakerphone = false;
    }

    /**
     * 使用扬声器
     */
    public void speakerphoneOn() {
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
        setAudioStreamType(AudioManager.STREAM_MUSIC);
        isSpeakerphone = true;
    }

    /**
     * 切换音频流类型
     */
    private void setAudioStreamType(int type) {
        if (mMediaPlayer == null){
            return;
        }
        // If the player is not playing, the stream type is set with no reset and no callback. If
        // it is playing, the position is saved, then pause and reset discard the data source, so
        // the listener must set it again and seek back.
        boolean playing = mMediaPlayer.isPlaying();
        int seconds = 0;
        if(playing){
            seconds = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.pause();
            mMediaPlayer.reset();
        }
        mMediaPlayer.setAudioStreamType(type);

        if (playing && mOnAudioPauseListener != null){
            mOnAudioPauseListener.onAudioStreamType(playing, seconds);
        }
    }

    /**
     * 切换输出方式
     */
    private void updateSpeakerphone() {
        if (isSpeakerphone()) {
            speakerphoneOn();
        } else {
            speakerphoneOff();
        }
    }

    private void stopMediaPlayer() {
        if (mMediaPlayer == null){
            return;
        }

        try {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mMediaPlayer.reset();
            }
        } catch (Exception e) {
        }
    }

}
