/*
 * Captures LinkedHashMap<String, String> as a full generic type so fastjson parses into that map
 * and keeps key order.
 */
package com.galvafen.sdk.manager;

import com.alibaba.fastjson.TypeReference;

import java.util.LinkedHashMap;

final class LinkedHashMapTypeReference
        extends TypeReference<LinkedHashMap<String, String>> {
}
