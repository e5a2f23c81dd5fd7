/*
 * Holds one role-data message from the page. fastjson fills it through the Lombok setters, and the
 * getters and toString are generated the same way.
 */
package com.galvafen.sdk.common.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 游戏角色数据（页面 roleData 消息），由 fastjson 解析
 */
@Getter
@Setter
@ToString
public class UserExtraData {
    private int dataType;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String moneyNum;
    private long roleCTime;
    private long roleLevelIMTime;
    private String professionID;
    private String profession;
    private String gender;
    private String power;
    private String vip;
    private String partyID;
    private String partyName;
    private String partyRoleID;
    private String partyRoleName;
    private String openId;

    /**
     * Gives fastjson a no-argument constructor, so it can create the object before setting fields.
     */
    public UserExtraData() {
    }
}
