// Stands in for Baidu TTS's SpeechSynthesizerListener (com.baidu.tts.client). Plain stand-in for a
// vendor service: the listener handed to SpeechSynthesizer. The stand-in calls back only with
// errors (speaking before initTts or after release).
package com.baidu.tts.client;

import com.baidu.tts.auth.TtsError;

public interface SpeechSynthesizerListener {
    void onError(String utteranceId, TtsError error);
}
