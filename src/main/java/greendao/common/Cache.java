/*
 * Holds one CACHE row: a nullable id used as primary key, a key, a value and a numeric update
 * time; CacheDao reads and writes it.
 */
package greendao.common;

/**
 * Entity mapped to table "CACHE" (greenDAO 2.1 schema of the common database).
 */
public class Cache {

    /**
     * Null until the row is inserted; CacheDao then sets it to the new row id.
     */
    private Long id;
    private String key;
    private String value;
    /**
     * Stored as an INTEGER column, and null when the column is NULL.
     */
    private Long updateTime;

    public Cache() {
    }

    public Cache(Long id) {
        this.id = id;
    }

    public Cache(Long id, String key, String value, Long updateTime) {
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

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
