/*
 * Holds a single public, mutable text string set by the constructor.
 */
package com.netease.cc.payload;

public class Payload {

    public String text;


    public Payload(String text){
        this.text = text;
    }
}
