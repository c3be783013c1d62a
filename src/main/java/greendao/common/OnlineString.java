/*
 * Mutable holder for one ONLINE_STRING row, a key and a value of text plus a nullable id that
 * stays null until OnlineStringDao writes the row id after insert.
 */
package greendao.common;

/**
 * Entity mapped to table "ONLINE_STRING" (greenDAO 2.1 schema of the common database).
 */
public class OnlineString {

    private Long id;
    private String key;
    private String value;

    public OnlineString() {
    }

    public OnlineString(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the column order used by readEntity.
     */
    public OnlineString(Long id, String key, String value) {
        this.id = id;
        this.key = key;
        this.value = value;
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
}
