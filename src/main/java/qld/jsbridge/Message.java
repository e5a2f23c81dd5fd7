/*
 * Message bean converted to and from JSON with fastjson, with accessors and toString generated by
 * Lombok. BridgeWebView fills either the request fields (data, handlerName, callbackId) or the
 * reply fields (responseId, responseData).
 */
package qld.jsbridge;

import com.alibaba.fastjson.JSON;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 原生与页面之间传递的一条消息
 */
@Getter
@Setter
@ToString
public class Message {
    private String callbackId;
    private String responseId;
    private String responseData;
    private String data;
    private String handlerName;

    public String toJson() {
        return JSON.toJSONString(this);
    }

    public static List<Message> toArrayList(String json) {
        return JSON.parseArray(json, Message.class);
    }
}
