// Stands in for Baidu TTS's AuthInfo (com.baidu.tts.auth). Plain stand-in for a vendor service:
// the outcome of the offline licence check, with the error when it failed.
package com.baidu.tts.auth;

public class AuthInfo {
    private final TtsError ttsError;

    public AuthInfo(TtsError ttsError) {
        this.ttsError = ttsError;
    }

    public boolean isSuccess() {
        return ttsError == null;
    }

    public TtsError getTtsError() {
        return ttsError;
    }
}
