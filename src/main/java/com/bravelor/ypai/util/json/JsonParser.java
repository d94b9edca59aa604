/*
 * Turns JSON text into an instance of the given class using fastjson.
 */
package com.bravelor.ypai.util.json;

import com.alibaba.fastjson.JSON;

/**
 * JSON 解析
 */
public class JsonParser {

    public <T> T parse(String json, Class<T> cls) {
        return JSON.parseObject(json, cls);
    }
}
