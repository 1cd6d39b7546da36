// Stand-in for the Batch SDK 1.x: user data edits are accepted and go nowhere.
package com.batch.android;

public class BatchUserDataEditor {
    BatchUserDataEditor() {}

    public BatchUserDataEditor setIdentifier(String identifier) { return this; }

    public BatchUserDataEditor setAttribute(String key, String value) { return this; }

    public BatchUserDataEditor addTag(String collection, String tag) { return this; }

    public BatchUserDataEditor clearAttributes() { return this; }

    public BatchUserDataEditor clearTags() { return this; }

    public void save() {}
}
