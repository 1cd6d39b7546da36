package com.jaldevan.balthazar.android.core.mappers;

/**
 * Converts one model into another (network, database or file model to domain model, or back).
 */
public interface Mapper<I, O> {

    /**
     * The mappers here return null for a null input.
     */
    O map(I item);
}
