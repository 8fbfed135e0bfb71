/*
 * String key-value attributes; add and remove return a context, allowing chained calls.
 */
package com.ai.zuul.ribbon.api;

import java.util.Map;

public interface RibbonFilterContext {

    RibbonFilterContext add(String key,String val);

    String get(String key);

    RibbonFilterContext remove(String key);

    Map<String,String> getAttributes();
}
