/*
 * Payload decoded by VersionCallBack with plain Gson, which writes these private fields directly
 * by name through reflection, so the setters are not called during parsing.
 */
package efc.net.efcspace.entity;

public class Version {
    private String newAppVersion;
    /**
     * updateType and position are raw ints; this class checks no values or ranges for them.
     */
    private int updateType;
    private String updateMsg;
    private String downUrl;
    private int position;

    public void setNewAppVersion(String newAppVersion) {
        this.newAppVersion = newAppVersion;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public void setUpdateMsg(String updateMsg) {
        this.updateMsg = updateMsg;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getNewAppVersion() {
        return newAppVersion;
    }

    public int getUpdateType() {
        return updateType;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public int getPosition() {
        return position;
    }
}
