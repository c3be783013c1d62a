/*
 * Holds one APP_CONFIG_INFO row: a nullable id used as primary key, a key, a value and an update
 * time kept as text; AppConfigInfoDao reads and writes it.
 */
package greendao.common;

/**
 * Entity mapped to table "APP_CONFIG_INFO" (greenDAO 2.1 schema of the common database).
 */
public class AppConfigInfo {

    /**
     * Null until the row is inserted; the DAO then sets it to the new row id.
     */
    private Long id;
    private String key;
    private String value;
    /**
     * Kept as a String here, whereas Cache keeps its update time as a Long.
     */
    private String updateTime;

    public AppConfigInfo() {
    }

    public AppConfigInfo(Long id) {
        this.id = id;
    }

    public AppConfigInfo(Long id, String key, String value, String updateTime) {
        this.id = id;
        this.key = key;
        this.value = value;
        this.updateTime = updateTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
