// Stands in for update-app's UpdateAppManager (com.vector.update_app). Working replacement: the
// check asks the update URL through the app's HttpManager, lets the callback parse the answer and
// then calls hasNewApp or noNewApp; download() saves the apk through HttpManager.download into the
// target path and tells the user by toasts (the file is left there for installing).
package com.vector.update_app;

import android.app.Activity;
import android.widget.Toast;

import com.vector.update_app.listener.ExceptionHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpdateAppManager {
    private Activity activity;
    private HttpManager httpManager;
    private String updateUrl;
    private ExceptionHandler exceptionHandler;
    private boolean post;
    private Map<String, String> params = new HashMap<>();
    private String targetPath;
    private UpdateAppBean updateApp;

    public void checkNewApp(final UpdateCallback callback) {
        callback.onBefore();
        HttpManager.Callback answer = new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                callback.onAfter();
                try {
                    updateApp = callback.parseJson(result);
                } catch (Exception e) {
                    handle(e);
                    callback.noNewApp(e.toString());
                    return;
                }
                if (updateApp != null && updateApp.isUpdate()) {
                    callback.hasNewApp(updateApp, UpdateAppManager.this);
                } else {
                    callback.noNewApp("没有新版本");
                }
            }

            @Override
            public void onError(String error) {
                callback.onAfter();
                callback.noNewApp(error);
            }
        };
        if (post) {
            httpManager.asyncPost(updateUrl, params, answer);
        } else {
            httpManager.asyncGet(updateUrl, params, answer);
        }
    }

    /**
     * This download only saves the file and shows toasts, while update-app's download runs in its
     * download service, which shows the progress in a notification.
     */
    public void download() {
        String url = updateApp.getApkFileUrl();
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        httpManager.download(url, targetPath, fileName, new HttpManager.FileCallback() {
            @Override
            public void onBefore() {
                Toast.makeText(activity, "正在下载新版本", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(float progress, long total) {
            }

            @Override
            public void onError(String error) {
                Toast.makeText(activity, "下载失败：" + error, Toast.LENGTH_LONG).show();
                handle(new Exception(error));
            }

            @Override
            public void onResponse(File file) {
                Toast.makeText(activity, "新版本已下载：" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void handle(Exception e) {
        if (exceptionHandler != null) {
            exceptionHandler.onException(e);
        }
    }

    public static class Builder {
        private final UpdateAppManager manager = new UpdateAppManager();

        public Builder setActivity(Activity activity) {
            manager.activity = activity;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            manager.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            manager.updateUrl = updateUrl;
            return this;
        }

        public Builder handleException(ExceptionHandler handler) {
            manager.exceptionHandler = handler;
            return this;
        }

        public Builder setPost(boolean post) {
            manager.post = post;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            manager.params = params;
            return this;
        }

        public Builder setTargetPath(String targetPath) {
            manager.targetPath = targetPath;
            return this;
        }

        /**
         * This build returns the manager without any check, while update-app's Builder.build
         * throws when the activity, the HttpManager or the update URL is missing.
         */
        public UpdateAppManager build() {
            return manager;
        }
    }
}
