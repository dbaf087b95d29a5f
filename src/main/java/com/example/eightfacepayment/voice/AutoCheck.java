/*
 * Checks a speech-synthesis setup on a background thread and hands the outcome back through a
 * Handler. check() rebuilds the shared debugMessage under the object's lock, adding one line per
 * problem, and only then posts what 100 with this object. obtainDebugMessage() takes the same
 * lock, so a reader waits for a running check. The single instance holds the application context,
 * not the caller's.
 */
package com.example.eightfacepayment.voice;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;

import java.io.File;

/**
 * 语音合成的自检：在子线程检查权限、appId/appKey/secretKey、监听器和离线资源，
 * 检查完后向 Handler 发 what==100、obj 为本对象的消息，用 obtainDebugMessage() 取结果
 */
public class AutoCheck {
    private static AutoCheck instance;
    private Context context;
    private StringBuilder debugMessage = new StringBuilder();

    private AutoCheck(Context context) {
        this.context = context;
    }

    public static synchronized AutoCheck getInstance(Context context) {
        if (instance == null) {
            // The application context outlives any activity that asks for the instance.
            instance = new AutoCheck(context.getApplicationContext());
        }
        return instance;
    }

    public void check(final InitConfig initConfig, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (AutoCheck.this) {
                    // Clearing first means each check reports only its own findings.
                    debugMessage.setLength(0);
                    if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                        debugMessage.append("缺少权限: ").append(Manifest.permission.INTERNET).append('\n');
                    }
                    checkKey("appId", initConfig.getAppId());
                    checkKey("appKey", initConfig.getAppKey());
                    checkKey("secretKey", initConfig.getSecretKey());
                    if (initConfig.getListener() == null) {
                        debugMessage.append("未设置合成监听器\n");
                    }
                    // The offline model files are checked only in MIX mode, and both paths come
                    // from the params map.
                    if (initConfig.getTtsMode() == TtsMode.MIX) {
                        checkFile(initConfig.getParams().get(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE));
                        checkFile(initConfig.getParams().get(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE));
                    }
                    // An empty message means no check failed, so a pass line with the mode is
                    // written instead.
                    if (debugMessage.length() == 0) {
                        debugMessage.append("自检通过, 模式: ").append(initConfig.getTtsMode());
                    }
                }
                // Sent outside the lock, so the handler's thread can call obtainDebugMessage()
                // without blocking.
                handler.sendMessage(Message.obtain(handler, 100, AutoCheck.this));
            }
        }).start();
    }

    private void checkKey(String name, String value) {
        // Values still starting with YOUR_ count as unfilled, like null or empty ones.
        if (value == null || value.isEmpty() || value.startsWith("YOUR_")) {
            debugMessage.append(name).append(" 未填写\n");
        }
    }

    private void checkFile(String path) {
        if (path == null || !new File(path).canRead()) {
            debugMessage.append("离线资源不可读: ").append(path).append('\n');
        }
    }

    public synchronized String obtainDebugMessage() {
        return debugMessage.toString();
    }
}
