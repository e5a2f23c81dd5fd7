package com.galvafen.gamedata.database.table;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 表 CollectData 的一行：一条待上报的数据。equals/hashCode 保持对象身份（作为 HashSet 的键）。
 */
@Getter
@Setter
@ToString
public class CollectData {

    /**
     * Set from the insert result. Equality stays by identity, not by id.
     */
    private long id;

    private int dataType;

    private String dataMap;
}
