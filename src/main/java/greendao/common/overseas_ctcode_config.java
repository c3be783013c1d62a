/*
 * Mutable holder for one OVERSEAS_CTCODE_CONFIG row: a nullable Long id plus three nullable text
 * fields, filled by overseas_ctcode_configDao from cursor columns and bound back into statements.
 * A new object has a null id until an insert sets it through setId.
 */
package greendao.common;

/**
 * Entity mapped to table "OVERSEAS_CTCODE_CONFIG" (greenDAO 2.1 schema of the common database).
 */
public class overseas_ctcode_config {

    private Long id;
    private String cnm;
    private String num;
    private String pinyin;

    public overseas_ctcode_config() {
    }

    public overseas_ctcode_config(Long id) {
        this.id = id;
    }

    /**
     * Parameters follow the table's column order.
     */
    public overseas_ctcode_config(Long id, String cnm, String num, String pinyin) {
        this.id = id;
        this.cnm = cnm;
        this.num = num;
        this.pinyin = pinyin;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCnm() {
        return cnm;
    }

    public void setCnm(String cnm) {
        this.cnm = cnm;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
