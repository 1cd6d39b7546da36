// Stand-in for ObjectBox's io.objectbox.annotation.apihint.Internal marker.
package io.objectbox.annotation.apihint;

public @interface Internal {
}
