/*
 * Holds one row of GIFT_CONFIG_INFO as a mutable object that GiftConfigInfoDao fills from cursors
 * and binds into statements. id is a nullable Long so a new, not yet inserted object can have no
 * key. giftPrice and giftId are primitive ints that default to 0 and sit in NOT NULL columns.
 */
package greendao.common;

/**
 * Entity mapped to table "GIFT_CONFIG_INFO" (greenDAO 2.1 schema of the common database).
 */
public class GiftConfigInfo {

    private Long id;
    private String giftName;
    private int giftPrice;
    private String picUrl;
    private int giftId;
    private String coopGameId;

    public GiftConfigInfo() {
    }

    public GiftConfigInfo(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the column order, which is the order in which readEntity passes cursor
     * values.
     */
    public GiftConfigInfo(Long id, String giftName, int giftPrice, String picUrl, int giftId, String coopGameId) {
        this.id = id;
        this.giftName = giftName;
        this.giftPrice = giftPrice;
        this.picUrl = picUrl;
        this.giftId = giftId;
        this.coopGameId = coopGameId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public int getGiftPrice() {
        return giftPrice;
    }

    public void setGiftPrice(int giftPrice) {
        this.giftPrice = giftPrice;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public String getCoopGameId() {
        return coopGameId;
    }

    public void setCoopGameId(String coopGameId) {
        this.coopGameId = coopGameId;
    }
}
