// Stands in for Baidu TTS's SpeechSynthesizer (com.baidu.tts.client). Plain stand-in for a vendor
// service: it takes the set-up calls, answers 0 (success), "speaks" by logging the text and keeps
// the last text spoken for tests (getLastText). There is no offline licence here, so auth() fails.
// Speaking before initTts or after release is an error, told to the listener.
package com.baidu.tts.client;

import android.content.Context;
import android.util.Log;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.auth.TtsError;

public class SpeechSynthesizer {
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_SPEAKER = "spk";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "MIX_MODE_DEFAULT";

    private static final SpeechSynthesizer INSTANCE = new SpeechSynthesizer();
    private volatile String lastText;
    private SpeechSynthesizerListener listener;
    private boolean initialised;

    public static SpeechSynthesizer getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public void setParam(String key, String value) {
    }

    public int initTts(TtsMode mode) {
        initialised = true;
        return 0;
    }

    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo(new TtsError("没有离线授权文件"));
    }

    public int speak(String text) {
        if (!initialised) {
            if (listener != null) {
                listener.onError("0", new TtsError("引擎未初始化"));
            }
            return -1;
        }
        lastText = text;
        Log.i("SpeechSynthesizer", "speak: " + text);
        return 0;
    }

    /**
     * STAND-IN HOOK for tests and runs: the last text passed to speak(), or null.
     */
    public String getLastText() {
        return lastText;
    }

    public void stop() {
    }

    public void release() {
        initialised = false;
    }
}
