package com.yf.smart.weloopx.core.model.entity.base;

/**
 * The Gson base under the name the core entities import; see {@link com.yf.lib.util.gson.IsGson}.
 */
public class IsGson extends com.yf.lib.util.gson.IsGson {
}
