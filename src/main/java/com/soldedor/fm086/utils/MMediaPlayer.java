/*
 * One MediaPlayer shared by list rows for voice playback. PlayListAudio first stops whatever is
 * playing. If the tap was on a different row, it sets the new source, starts the row's icon
 * blinking and prepares asynchronously; playback starts once preparation completes.
 * playingPosition and playingIcon record the active row. stopPlaying clears them, stops the
 * animation and resets the player. A second tap, completion and errors all go through stopPlaying
 * and then refresh the adapter.
 */
package com.soldedor.fm086.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * 列表里的语音播放（单例）：点一条开始播放，图标闪烁；再点同一条或播放结束时停止并复原图标。
 */
public class MMediaPlayer extends MediaPlayer {

    private static MMediaPlayer instance;

    /** 正在播放的条目位置，-1 表示没有。 */
    private int playingPosition = -1;
    private ImageView playingIcon;

    private MMediaPlayer() {
    }

    /**
     * synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized MMediaPlayer getInstace() {
        if (instance == null) {
            instance = new MMediaPlayer();
        }
        return instance;
    }

    /**
     * 播放或停止第 position 条的语音 audioPath（网址或本地路径）。
     */
    public static void PlayListAudio(ImageView icon, int position, final MMediaPlayer player, String audioPath,
                                     final Context context, final BaseAdapter adapter) {
        // Position and icon must both match, because a recycled icon view can be showing another
        // position.
        boolean samePlaying = player.playingPosition == position && player.playingIcon == icon;
        // Stopping first resets the player, which must be idle before setDataSource takes a new
        // source.
        player.stopPlaying();
        if (samePlaying) {
            adapter.notifyDataSetChanged();
            return;
        }
        try {
            player.setDataSource(audioPath);
            player.playingPosition = position;
            player.playingIcon = icon;
            // Fades between full and 0.2 alpha every 500 ms, reversing, until clearAnimation stops
            // it.
            Animation blink = new AlphaAnimation(1f, 0.2f);
            blink.setDuration(500);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(Animation.INFINITE);
            icon.startAnimation(blink);
            player.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    player.stopPlaying();
                    adapter.notifyDataSetChanged();
                }
            });
            player.setOnErrorListener(new OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    player.stopPlaying();
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, "语音播放失败", Toast.LENGTH_SHORT).show();
                    // Returning true marks the error handled, so the completion listener is not
                    // also called.
                    return true;
                }
            });
            // Prepares without blocking; the prepared listener starts playback.
            player.prepareAsync();
        } catch (Exception e) {
            player.stopPlaying();
            Toast.makeText(context, "语音播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    /** 停止播放、复原图标，播放器回到可重新设置数据源的状态。 */
    private void stopPlaying() {
        if (playingIcon != null) {
            playingIcon.clearAnimation();
        }
        playingIcon = null;
        playingPosition = -1;
        // reset() returns the player to the idle state, ready for a new data source.
        reset();
    }
}
