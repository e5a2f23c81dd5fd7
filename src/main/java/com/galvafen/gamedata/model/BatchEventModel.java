/*
 * One name/value pair of a batch event; both are strings, set together by the constructor and
 * exposed through Lombok getters and setters.
 */
package com.galvafen.gamedata.model;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 批量事件的一个字段
 */
@Getter
@Setter
@ToString
public class BatchEventModel {

    private String fieldName;

    private String fieldValue;

    public BatchEventModel(String fieldName, String fieldValue) {
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
    }
}
