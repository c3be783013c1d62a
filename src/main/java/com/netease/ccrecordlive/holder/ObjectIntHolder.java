package com.netease.ccrecordlive.holder;

/**
 * Providing the function of mutable object and int
 */
public class ObjectIntHolder {
    
    public Object tag;

    public int number;

    /**
     * With this constructor tag stays null until it is assigned.
     */
    public ObjectIntHolder(int number) {
        this.number = number;
    }
    
    public ObjectIntHolder(Object tag, int number) {
        this.tag = tag;
        this.number = number;
    }
}
