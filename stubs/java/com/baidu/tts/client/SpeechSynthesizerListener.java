// Stands in for Baidu TTS's SpeechSynthesizerListener (com.baidu.tts.client). Plain stand-in for a
// vendor service: the listener handed to SpeechSynthesizer. The stand-in makes no calls back.
package com.baidu.tts.client;

public interface SpeechSynthesizerListener {
}
