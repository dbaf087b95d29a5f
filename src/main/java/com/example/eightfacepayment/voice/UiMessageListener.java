/*
 * Reports synthesis errors: onError logs the detail text with the utterance id and, when a Handler
 * is set, posts the text as msg.obj under MainHandlerConstant.PRINT.
 */
package com.example.eightfacepayment.voice;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.tts.auth.TtsError;
import com.baidu.tts.client.SpeechSynthesizerListener;

/**
 * 语音合成的回调：只把出错信息发给界面的 Handler（界面会把 msg.obj 弹出），其余只记日志
 */
public class UiMessageListener implements SpeechSynthesizerListener {
    private Handler mainHandler;

    public UiMessageListener(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    @Override
    public void onError(String utteranceId, TtsError ttsError) {
        String message = "语音合成出错：" + ttsError.getDetailMessage();
        Log.e("UiMessageListener", message + " 序列号:" + utteranceId);
        // Without a handler the error is only logged.
        if (mainHandler != null) {
            Message msg = Message.obtain(mainHandler, MainHandlerConstant.PRINT, message);
            mainHandler.sendMessage(msg);
        }
    }
}
