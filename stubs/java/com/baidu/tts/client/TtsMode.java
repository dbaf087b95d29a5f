// Stands in for Baidu TTS's TtsMode (com.baidu.tts.client). Plain stand-in for a vendor service:
// ONLINE synthesis, or MIX (offline first, needs offline model files and a licence).
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE, MIX
}
