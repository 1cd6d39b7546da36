package com.jaldevan.balthazar.android.core.mappers;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps a list element by element with the given mapper. A null list gives an empty list (mappers
 * hand it on to non-null fields); elements mapped to null are left out.
 */
public class ListMapper<I, O> implements Mapper<List<I>, List<O>> {

    private final Mapper<I, O> mapper;

    public ListMapper(Mapper<I, O> mapper) {
        this.mapper = mapper;
    }

    @Override
    public List<O> map(List<I> items) {
        if (items == null) {
            return new ArrayList<>();
        }
        // The list is sized for every item, but it ends up shorter when items map to null.
        List<O> result = new ArrayList<>(items.size());
        for (I item : items) {
            // Null elements are passed to the mapper too. Mappers here return null for them, so
            // [a, null, b] gives two results.
            O mapped = mapper.map(item);
            if (mapped != null) {
                result.add(mapped);
            }
        }
        return result;
    }
}
