/*
 * Carries four DRM-related strings (content path, DRM user ID, DRM contents ID and policy ID) as a
 * mutable bean with no logic.
 */
package jp.telbevo.reader.model;

public class DrmLicenseModel {
    /**
     * Every field starts as an empty string, so getters return non-null until a setter is given
     * null.
     */
    private String contentPath = "";
    private String drmUserId = "";
    private String drmContentsId = "";
    private String policyId = "";

    public String getContentPath() {
        return this.contentPath;
    }

    public String getDrmContentsId() {
        return this.drmContentsId;
    }

    public String getDrmUserId() {
        return this.drmUserId;
    }

    public String getPolicyId() {
        return this.policyId;
    }

    public void setContentPath(String contentPath) {
        this.contentPath = contentPath;
    }

    public void setDrmContentsId(String drmContentsId) {
        this.drmContentsId = drmContentsId;
    }

    public void setDrmUserId(String drmUserId) {
        this.drmUserId = drmUserId;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }
}
