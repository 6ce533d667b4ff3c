package kd.data.idi.util;

import com.alibaba.fastjson.JSON;

import kd.bos.util.StringUtils;

public class IDIJSONUtils {

    /**
     * Null or empty text gives null. Text that does not parse into the class throws; unknown
     * properties are ignored.
     */
    public static <T> T cast(String json, Class<T> clazz) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        return JSON.parseObject(json, clazz);
    }
}
