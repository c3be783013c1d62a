package com.netease.cc.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HashUtilsTest {

    @Test
    public void md5IsLowercaseHexOfUtf8Bytes() {
        // The JWT signature and the login password hash are compared by the server as this text.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.md5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", HashUtils.md5(""));
        assertEquals(HashUtils.md5("房间密码"), HashUtils.hash("房间密码"));
    }
}
