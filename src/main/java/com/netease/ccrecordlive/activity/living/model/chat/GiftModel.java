/*
 * Describes one configured gift. Identity is the sale ID alone, so equals and hashCode compare and
 * hash only saleId.
 */
package com.netease.ccrecordlive.activity.living.model.chat;

import java.io.Serializable;

public class GiftModel implements Serializable {

    public int saleId;
    public String name;
    public String picUrl;
    public String coopGameId;
    public int price;


    /**
     * Copies saleId, name, picUrl and price from gift; a null argument leaves this object
     * unchanged.
     */
    public void copy(GiftModel gift){
        if (gift != null){
            saleId = gift.saleId;
            name = gift.name;
            picUrl = gift.picUrl;
            price = gift.price;
        }

    }

    @Override
    public boolean equals(Object o) {
        // A null argument goes to Object.equals, which returns false.
        if (o == null) {
            return super.equals(o);
        }
        return saleId == ((GiftModel) o).saleId;
    }

    @Override
    public int hashCode() {
        return saleId;
    }

    @Override
    public String toString() {
        return name + "(" + saleId + ")";
    }
}
