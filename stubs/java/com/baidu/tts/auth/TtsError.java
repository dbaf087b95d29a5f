// Stands in for Baidu TTS's error object (the one AuthInfo.getTtsError() returns). Plain stand-in
// for a vendor service: carries the message of a failed check.
package com.baidu.tts.auth;

public class TtsError {
    private final String detailMessage;

    public TtsError(String detailMessage) {
        this.detailMessage = detailMessage;
    }

    public String getDetailMessage() {
        return detailMessage;
    }
}
