/*
 * Plain holder for an order reply's timestamp and unified-order xml, read through two getters and
 * with no setters.
 */
package com.lanvinia.flowcat.activity;

/**
 * 微信下单接口的返回：时间戳和微信统一下单的xml
 */
public class WechatOrderResult {
    private String timestamp;
    private String xml;

    public String getTimeStamp() {
        return timestamp;
    }

    public String getXml() {
        return xml;
    }
}
