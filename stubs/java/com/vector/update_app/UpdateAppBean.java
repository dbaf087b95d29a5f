// Stands in for update-app's UpdateAppBean (com.vector.update_app). Working replacement: what
// UpdateCallback.parseJson makes of the server's answer; update is "Yes" when there is a new app.
package com.vector.update_app;

public class UpdateAppBean {
    private String update;
    private String apkFileUrl;
    private String newVersion;
    private String updateLog;

    public boolean isUpdate() {
        return "Yes".equals(update);
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getApkFileUrl() {
        return apkFileUrl;
    }

    public void setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }
}
