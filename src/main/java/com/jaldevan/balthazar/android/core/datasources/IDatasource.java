package com.jaldevan.balthazar.android.core.datasources;

/**
 * Marks the datasources screens read content from.
 */
public interface IDatasource {
}
