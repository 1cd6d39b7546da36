/*
 * Stateless helpers for collections: splitting a list into chunks, a null-tolerant test for common
 * elements, and adding unique values to lists kept in a map.
 */
package com.jaldevan.balthazar.android.utils

import timber.log.Timber

object CollectionsUtils {

    fun <T> partition(list: List<T>, limit: Int): List<List<T>> {
        // A negative limit becomes 10. A limit of 0 makes chunked throw, and the whole list comes
        // back as one chunk. For example, 5 items with limit 2 give [[a,b],[c,d],[e]].
        val sizeSafe = if(limit < 0) 10 else limit
        return try {
            list.chunked(sizeSafe)
        } catch (e: Exception) {
            Timber.e("Could not split list into chunks of size =%s", limit)
            listOf(list)
        }
    }

    /**
     * If either list is null the result is false; null elements count, so two lists that each hold
     * a null intersect.
     */
    fun isIntersectionExists(list1: List<String?>?, list2: List<String?>?) : Boolean {
        if(list1 == null || list2 == null) {
            return false
        }

        return list1.intersect(list2).isNotEmpty()
    }

    /**
     * Creates and stores the list the first time a key is seen; a value already in that key's list
     * is not added again.
     */
    fun <K, V> addValueToMapList(map: MutableMap<K, MutableList<V>>, key: K, value: V) {
        var mapValues = map[key]
        if(mapValues == null) {
            mapValues = mutableListOf()
            map.put(key, mapValues)
        }
        if(!mapValues.contains(value)) {
            map[key]?.add(value)
        }
    }
}
