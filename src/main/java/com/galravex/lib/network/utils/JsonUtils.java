/*
 * Shares one configured Jackson mapper across all conversions; a configured ObjectMapper can be
 * used from several threads.
 */
package com.galravex.lib.network.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

/**
 * Jackson conversions; each returns null when it fails.
 */
public class JsonUtils {

    /**
     * findAndRegisterModules adds any Jackson modules found on the classpath. Turning off
     * FAIL_ON_UNKNOWN_PROPERTIES lets answers with extra fields still decode.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().findAndRegisterModules()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String ObjectToJson(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T jsonToObject(String json, TypeReference<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static Map<String, Object> objectToMap(Object obj) {
        try {
            // convertValue goes through Jackson's tree model, so a bean becomes a map of its
            // properties, and a null input gives null.
            return MAPPER.convertValue(obj, new TypeReference<Map<String, Object>>() {
            });
        } catch (Exception e) {
            return null;
        }
    }
}
