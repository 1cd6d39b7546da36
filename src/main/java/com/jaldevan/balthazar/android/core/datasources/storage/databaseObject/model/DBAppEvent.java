/*
 * Defines the stored event record and the converter that keeps its free-form eventData map in one
 * String column as JSON. Writing serialises the map with Gson. Reading parses the JSON back and
 * then turns whole numbers, which Gson returns as Double, back into integral values.
 */
package com.jaldevan.balthazar.android.core.datasources.storage.databaseObject.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

@Entity
public class DBAppEvent {
    @Id
    public long objectId;
    public String appId;
    public String appVersion;
    public String libraryBookId;
    public String associatedModel;
    public String member;
    public String contentId;
    public String eventType;

    /**
     * The cursor calls this converter on every put to turn the map into its JSON string.
     */
    @Convert(converter = DBAppEvent.DataMapConverter.class, dbType = String.class)
    public Map<String, Object> eventData;
    public String eventDate;
    public boolean isSynced;


    public static class DataMapConverter implements PropertyConverter<Map, String> {
        @Override
        public Map convertToEntityProperty(String databaseValue) {
            if (databaseValue != null) {
                // Parsing into HashMap<String, Object> makes each JSON number a Double by default,
                // each array a List and each nested object a Map.
                Map<String,Object> customMap = new Gson().fromJson(databaseValue,new TypeToken<HashMap<String, Object>>(){}.getType());

                //Gson tend to transform int to double
                for (Map.Entry<String, Object> doubleEntry: customMap.entrySet()) {
                    // A top-level whole number becomes a Long, so 3.0 is stored back as 3L, while
                    // 2.5 fails the test and stays a Double. Replacing the value of an existing
                    // key does not change the HashMap's structure, so the loop is not disturbed.
                    if (doubleEntry.getValue() instanceof Double) {
                        if (((Double) doubleEntry.getValue()).doubleValue() == ((Double) doubleEntry.getValue()).longValue())
                            customMap.put(doubleEntry.getKey(), ((Double) doubleEntry.getValue()).longValue());
                        else if (((Double) doubleEntry.getValue()).doubleValue() == ((Double) doubleEntry.getValue()).intValue())
                            customMap.put(doubleEntry.getKey(), ((Double) doubleEntry.getValue()).intValue());

                    } else if (doubleEntry.getValue() instanceof List) {
                        // Empty lists are left as they are, and nested maps are never visited.
                        if (!((List<?>) doubleEntry.getValue()).isEmpty()) {
                            try {
                                List<Object> oldList = (List<Object>) doubleEntry.getValue();
                                List<Object> newList = new ArrayList<>();
                                for (Object doubleObject : oldList) {
                                    // Inside a list, whole numbers become Integer rather than
                                    // Long, so [1.0, 2.5, "a"] becomes [1, 2.5, "a"]. A value
                                    // beyond int range, such as 1e10, fails the test and stays a
                                    // Double.
                                    if (doubleObject instanceof Double && (((Double) doubleObject).doubleValue() == ((Double) doubleObject).intValue())) {
                                        newList.add(((Double) doubleObject).intValue());
                                    } else {
                                        newList.add(doubleObject);
                                    }
                                }
                                customMap.put(doubleEntry.getKey(), newList);

                            } catch (Exception e) {
                                // On any failure the entry keeps its original list.
                                Timber.e("Error transforming List of double to List of int");
                                customMap.put(doubleEntry.getKey(), doubleEntry.getValue());
                            }
                        }
                    }
                }
                return customMap;
            }
            return null;
        }

        @Override
        public String convertToDatabaseValue(Map entityProperty) {
            // Without this check a null map would be stored as the JSON text null rather than a
            // null column.
            if (entityProperty != null) {
                return new Gson().toJson(entityProperty);
            }
            return null;
        }
    }

}
