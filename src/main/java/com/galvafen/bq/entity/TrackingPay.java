/*
 * Payment event for setTrackingPay; Lombok generates a getter and setter for each field.
 */
package com.galvafen.bq.entity;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TrackingPay {
    private String contentType;
    private String productName;
    private String productId;
    private int productCount;
    private String payChannel;
    private String currencyType;
    // 金额，单位分
    private int currencyAmount;
    private int enableCallback;
}
