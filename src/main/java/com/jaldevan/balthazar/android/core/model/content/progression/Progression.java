/*
 * Read-only view that each progression type here implements: app id, content and its type,
 * context, a map of string ids, and a parent.
 */
package com.jaldevan.balthazar.android.core.model.content.progression;

import com.jaldevan.balthazar.android.core.model.content.ContentChild;
import com.jaldevan.balthazar.android.core.model.content.ContentType;

import java.util.Map;

public interface Progression {

    String appId();

    ContentChild content();

    ContentType contentType();

    ContentChild context();

    Map<String, String> idsMap();

    ContentChild parent();

}
