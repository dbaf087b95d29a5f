/*
 * Plays queued voice clips one at a time through a single MediaPlayer. addRes takes the head of
 * the app-wide VoiceStack, sets its audio as the data source and prepares it asynchronously.
 * onPrepared then starts playback, and onCompletion frees the player and calls addRes again, so
 * clips chain until the queue is empty. The isIdle flag keeps a new clip from starting while
 * another is preparing or playing.
 */
package com.example.eightfacepayment.voice;

import android.media.MediaPlayer;
import android.util.Log;

import com.example.eightfacepayment.MyApplication;
import com.example.eightfacepayment.entity.YuYinBean;

import java.io.IOException;

public class MediaPlayerControl implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,MediaPlayer.OnBufferingUpdateListener {
    private MediaPlayer mediaPlayer;
    /**
     * True only while no clip is preparing or playing; addRes starts a clip only in this state.
     */
    private boolean isIdle = true;
    private String TAG = "SocketService";
    private YuYinBean peek;

    public MediaPlayerControl() {
        mediaPlayer = new MediaPlayer();
        //播发完成
        mediaPlayer.setOnCompletionListener(this);
        //准备完成
        mediaPlayer.setOnPreparedListener(this);
        // 播放错误
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
    }

    public void addRes() {
         if (isIdle==false){
            Log.i(TAG,"正在播放: ");
        }else {
            if (MyApplication.getVoiceStack().isEmpty()==false){
                Log.i(TAG,"没有在播放: ");
                try {
                    isIdle=false;
                    mediaPlayer.reset();
                    // peek removes the head from the queue, so each clip is taken once even if it
                    // fails.
                    peek = MyApplication.getVoiceStack().peek();
                    //设置数据源
                    mediaPlayer.setDataSource(peek.getAudio());
                    //准备播放音频（异步）
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Frees the player again and goes on with the next queued clip.
                    isIdle=true;
                    // Each retry consumes one more clip, so the recursion ends once the queue is
                    // empty.
                    addRes();
                }
            }else {
                Log.i(TAG,"队列没有语音了");
            }
        }
    }

    /**  播放完成 */

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i(TAG, "播放完成: ");
        //取下一条
        isIdle=true;
        // isIdle must be set first, otherwise addRes would only log and the next clip would stay
        // queued.
        addRes();
    }

    /**  准备完成 */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.i(TAG, "装载完成");
          mp.start();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }
    /**  播放错误 */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.i(TAG, "onError: ");
        addRes();
        isIdle=true;
        // Returning false makes MediaPlayer also call onCompletion, which frees the player and
        // fetches the next clip.
        return false;
    }
}
