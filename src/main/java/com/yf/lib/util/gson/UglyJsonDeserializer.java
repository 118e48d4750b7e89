package com.yf.lib.util.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

/**
 * Reads a value sent either as JSON or as JSON text inside a string into the field's type.
 */
public class UglyJsonDeserializer implements JsonDeserializer<Object> {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
            String text = json.getAsString().trim();
            json = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
        }
        return context.deserialize(json, typeOfT);
    }
}
