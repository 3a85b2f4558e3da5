/*
 * Stand-in for the platform (kd.bos): which app's parameters to load.
 */
package kd.bos.entity.param;

public class AppParam {

    private String viewType;
    private String appId;

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
