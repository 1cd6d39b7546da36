/*
 * Pushes the signed-in user's data into the Batch SDK profile and records two named Batch events.
 * setUserProperties first wipes the profile through resetUserProperties. It then writes the member
 * id as identifier, the first name as a tag, and each non-blacklisted profile field as either a
 * string attribute or a set of tags. All of this is committed with a single save at the end. The
 * blacklist joins fixed field names with FormUtils.BLACKLISTED_FIELDS_FOR_SERVICES.
 */
package com.jaldevan.balthazar.android.core.gcm;

import com.batch.android.Batch;
import com.batch.android.BatchUserDataEditor;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.model.user.UserProfile;
import com.jaldevan.balthazar.android.core.model.user.UserProfileField;
import com.jaldevan.balthazar.android.core.utils.FormUtils;
import com.jaldevan.balthazar.android.core.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BalthazarBatchService {

    /**
     * Appended to a field name to form the tag key that receives that field's id:subfieldId pairs,
     * e.g. field interests gives the key interestsOptions.
     */
    private static final String SUBFIELDS_CUSTOM_KEY_SUFFIX = "Options";
    private static final String EVENT_APP_LAUNCHED = "app_launched";
    private static final String EVENT_REGISTRATION_FINISHED = "registration_finished";

    /* Users */

    private static List<String> createMemberFieldBlacklistForBatch(){
        // Profile field names never sent to Batch: fixed address, phone and email fields plus the
        // shared FormUtils list; a new list is returned on every call.
        List<String> customFieldsBlacklist = new ArrayList<>();
        customFieldsBlacklist.add("address");
        customFieldsBlacklist.add("address_2");
        customFieldsBlacklist.add("phone");
        customFieldsBlacklist.add("emailOriginal");
        customFieldsBlacklist.add("emailResponse");
        customFieldsBlacklist.addAll(FormUtils.BLACKLISTED_FIELDS_FOR_SERVICES);
        return customFieldsBlacklist;
    }

    /**
     * A null user still ends with a cleared, saved profile, because the reset runs before the null
     * check.
     */
    public static void setUserProperties(User user){
        //Reset user
        resetUserProperties();

        if(user == null){
            return;
        }

        BatchUserDataEditor userDataEditor = Batch.User.editor();

        //Identifier
        String memberId = user.memberId();
        // The identifier is only set when present; otherwise the null written by the reset stays.
        if(memberId != null) {
            userDataEditor.setIdentifier(memberId);
        }

        if(!TextUtils.isEmpty(user.firstname())) {
            userDataEditor.addTag("firstname", user.firstname());
        }

        UserProfile userProfile = user.userProfile();
        if(userProfile != null){
            List<UserProfileField> profileItemList = userProfile.profileItemList();
            if(profileItemList != null){
                for(int i = 0; i < profileItemList.size(); i++){
                    UserProfileField item = profileItemList.get(i);
                    String fieldAttributeName = item.name();

                    // Blacklisted names are skipped entirely, so no attribute, tag or subfield tag
                    // is written for them.
                    if(createMemberFieldBlacklistForBatch().contains(fieldAttributeName)){
                        continue;
                    }

                    String valueString = null;

                    Object value = item.value();
                    Object valueId = item.valueId();

                    List<String> valueIds = null;
                    List<String> subfieldTags = null;

                    // valueId decides the form: a non-empty String becomes the attribute value,
                    // while a List of maps is expanded into tag ids and id:subfieldId pairs; list
                    // entries that are not maps, or whose id is not a String, add no tag id.
                    if(valueId instanceof String && !TextUtils.isEmpty((String) valueId)){
                        valueString = (String) valueId;
                    }else if(valueId instanceof List){
                        valueIds = new ArrayList<>();
                        subfieldTags = new ArrayList<>();
                        List valueList = (List) valueId;
                        for(int j = 0; j < valueList.size(); j++){
                            Object valueItem = valueList.get(j);
                            if(valueItem instanceof Map){
                                Map valueMap = (Map) valueItem;
                                Object itemValueId = valueMap.get("id");

                                boolean hasId = itemValueId instanceof String;
                                if(hasId){
                                    valueIds.add((String) itemValueId);
                                }

                                Object subfields = valueMap.get("subfieldIds");
                                if(subfields instanceof List){
                                    List subfieldIds = (List) subfields;
                                    for(int k = 0; k < subfieldIds.size(); k++){
                                        Object subfieldId = subfieldIds.get(k);
                                        if(hasId && subfieldId instanceof String){
                                            // Subfields count only when their parent entry has a
                                            // String id, e.g. {id: a, subfieldIds: [x, y]} yields
                                            // a:x and a:y.
                                            subfieldTags.add((String) itemValueId + ":" + (String) subfieldId);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    //If not found, check object value
                    if(valueString == null && value instanceof String){
                        // Falls back to value when valueId gave no string; this also applies after
                        // a List valueId, in which case a non-empty String value wins and the
                        // collected ids are not written as tags.
                        valueString = (String) value;
                    }

                    // Attribute and plain tags are exclusive per field, e.g. valueId [{id: a},
                    // {id: b}] with no String value adds tags a and b under the field name and
                    // sets no attribute.
                    if(!TextUtils.isEmpty(valueString)){
                        userDataEditor.setAttribute(fieldAttributeName, valueString);
                    }else if(valueIds != null && valueIds.size() > 0){
                        for(int j = 0; j < valueIds.size(); j++){
                            userDataEditor.addTag(fieldAttributeName, valueIds.get(j));
                        }
                    }

                    // Subfield tags are written whichever branch above ran.
                    if(subfieldTags != null && subfieldTags.size() > 0){
                        for(int j = 0; j < subfieldTags.size(); j++){
                            String subfieldTag = subfieldTags.get(j);
                            String subfieldKey = fieldAttributeName + SUBFIELDS_CUSTOM_KEY_SUFFIX;
                            userDataEditor.addTag(subfieldKey, subfieldTag);
                        }
                    }
                }
            }
        }

        // Single commit of every change queued on this editor; nothing above reaches Batch until
        // here.
        userDataEditor.save();
    }

    /**
     * Clears identifier, attributes and tags and saves at once, so the cleared state is committed
     * apart from any later edits.
     */
    public static void resetUserProperties() {
        BatchUserDataEditor userDataEditor = Batch.User.editor();
        userDataEditor.setIdentifier(null);
        userDataEditor.clearAttributes();
        userDataEditor.clearTags();
        userDataEditor.save();
    }

    /* Events */

    public static void trackAppLaunchedEvent() {
        // Both events are sent by fixed name through Batch.User.trackEvent with no extra data.
        Batch.User.trackEvent(EVENT_APP_LAUNCHED);
    }

    public static void trackProfilingAfterRegistrationFinishedEvent(){
        Batch.User.trackEvent(EVENT_REGISTRATION_FINISHED);
    }

    public static void trackNomadPlusSubscribeEvent(){
    }

    public static void trackNomadPlusUnsubscribeEvent(){
    }
}
