/*
 * User for plugins; on login GalvaFenBQSDK fills only accountId, from sdkUserID.
 */
package com.galvafen.bq.entity;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TrackingUser {
    private String accountId;
    private String loginMethod;
}
