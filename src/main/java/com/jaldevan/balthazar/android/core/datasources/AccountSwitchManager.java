/*
 * Coordinates linked child accounts under one parent account: it creates a child, attaches it to
 * the parent's list of other accounts, fills in the child's profiling, switches the session
 * between accounts and updates a child's first name or level of education. Nearly every step is
 * asynchronous, chained through NetworkManager callbacks or one-shot EventBus subscribers that
 * unregister themselves once they have handled their event. The parent user, the user to restore
 * after a temporary login, the creation callback and the last progression error are held in fields
 * shared by these chains. Results reach callers through AccountSwitchCreationCallback or a posted
 * AccountSwitchedEvent.
 */
package com.jaldevan.balthazar.android.core.datasources;

import com.jaldevan.balthazar.android.core.datasources.events.AccountSwitchedEvent;
import com.jaldevan.balthazar.android.core.datasources.events.EditProfilingFormValuesCompletedEvent;
import com.jaldevan.balthazar.android.core.datasources.events.EditUserCompletedEvent;
import com.jaldevan.balthazar.android.core.datasources.events.LoginCompletedEvent;
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback;
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager;
import com.jaldevan.balthazar.android.core.datasources.network.entities.user.ApiMember;
import com.jaldevan.balthazar.android.core.datasources.network.entities.user.ApiUser;
import com.jaldevan.balthazar.android.core.datasources.storage.IDynamicContentManager;
import com.jaldevan.balthazar.android.core.model.content.progression.Progression;
import com.jaldevan.balthazar.android.core.model.error.Error;
import com.jaldevan.balthazar.android.core.model.form.Form;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue;
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueString;
import com.jaldevan.balthazar.android.core.model.user.User;
import com.jaldevan.balthazar.android.core.model.user.UserProfile;
import com.jaldevan.balthazar.android.core.session.UserSessionManager;
import com.jaldevan.balthazar.android.core.utils.FormUtils;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public final class AccountSwitchManager {


    private final SharedPreferencesUtils sharedPreferenceUtils;
    private final IDynamicContentManager dynamicContentManager;

    /**
     * Last error reported by a progression batch during a switch. It is reset before each
     * synchronization so that an error from an earlier switch cannot abort this one.
     */
    private Error batchProgressionError;

    private ILoginDatasource loginDatasource;
    private NetworkManager networkManager;
    private UserSessionManager userSessionManager;
    /**
     * Account that owns the linked accounts. saveParentUser refreshes it from the session, and a
     * successful other-accounts update replaces it.
     */
    private User userParent;
    /**
     * Session user captured before a child is logged in temporarily to save its profiling, so the
     * session can return to that user once the edit event arrives.
     */
    private User previousUser;
    /**
     * Receives creation and profiling progress. doSwitchAccount overwrites it, so a switch started
     * while a creation is still pending redirects that creation's later notifications.
     */
    private AccountSwitchCreationCallback accountCreationCallback;


    public AccountSwitchManager(ILoginDatasource loginDatasource,
                                NetworkManager networkManager,
                                UserSessionManager userSessionManager,
                                IDynamicContentManager dynamicContentManager,
                                SharedPreferencesUtils sharedPreferencesUtils) {

        this.loginDatasource = loginDatasource;
        this.networkManager = networkManager;
        this.userSessionManager = userSessionManager;
        this.sharedPreferenceUtils = sharedPreferencesUtils;
        this.dynamicContentManager = dynamicContentManager;
    }

    /**
     * Nothing happens and the callback is never called when neither a stored parent nor a logged
     * user exists.
     */
    public void addAssociatedAccount(final String firstname, Map<String, FormFieldValue> profilingValues,
                                     AccountSwitchCreationCallback callback) {

        // Must run first: it fills userParent, which the email, the password and the later parent
        // update all read.
        saveParentUser();

        if (userParent == null) {
            return;
        }

        // The child gets a unique alias of the parent's email, built from a timestamp, so no
        // separate address is needed.
        String email = getChildEmail(firstname, userParent.email());

        Map<String, Object> userInformationMap = new HashMap<>();
        userInformationMap.put("firstname", firstname);
        userInformationMap.put("lastname", "");
        userInformationMap.put("identifier", email);
        // Child passwords are derived from the parent's id, so the parent can later log into any
        // child with getPassword(userParent) without storing child credentials.
        userInformationMap.put("password", getPassword(userParent));

        // Stored before the request so that the asynchronous register result can report through
        // it.
        this.accountCreationCallback = callback;
        register(profilingValues, userInformationMap);
    }

    /***************************************************************************
     * Register child and associate it to parent other accounts
     */

    private void register(final Map<String, FormFieldValue> profilingValues, final Map<String, Object> userInformationMap) {

        // A successful registration drives two independent follow-ups: the parent's account list
        // is updated on the server, and the new child is logged in temporarily to save its
        // profiling.
        networkManager.registerUser(userInformationMap, new NetworkCallback<User>() {

            @Override
            public void onSuccess(User result) {

                // A null user in a success response ends the flow silently, without calling
                // onAccountRegistered or onAccountRegisterError.
                if (result != null) {

                    if (accountCreationCallback != null)
                        accountCreationCallback.onAccountRegistered(result);

                    associateChildAccount(result, profilingValues);
                    updateChildAccountProfiling(result, profilingValues);
                }
            }

            @Override
            public void onError(Error error) {

                if (accountCreationCallback != null)
                    accountCreationCallback.onAccountRegisterError(error);
            }
        });
    }

    /**
     * Builds the parent's full list of other accounts plus the new child and sends the whole set,
     * because the update replaces the parent's otherAccounts field as a unit.
     */
    private void associateChildAccount(User child, Map<String, FormFieldValue> profilingValues) {

        List<User> otherAccounts = userParent.otherUsers();
        Set<ApiUser> otherAccountsAPi = new HashSet<>();

        if (otherAccounts == null)
            otherAccounts = new ArrayList<>();
        else
            otherAccounts = new ArrayList<>(new HashSet<>(otherAccounts));// avoid duplicates

        otherAccounts.add(child);
        mapOtherAccountUserToApiUsers(otherAccounts, otherAccountsAPi, profilingValues, child);
        doUpdateParentUserOtherAccounts(otherAccountsAPi);
    }

    /**
     * Fills otherAccountsAPi with one ApiUser per account. Only the account whose id matches
     * userSavedForProfiling takes its level from the freshly entered form values; every other
     * account keeps its stored level.
     */
    private void mapOtherAccountUserToApiUsers(List<User> otherAccounts, Set<ApiUser> otherAccountsAPi, Map<String, FormFieldValue> profilingForSavedValues, User userSavedForProfiling) {

        for (User user : otherAccounts) {

            ApiUser apiUser = new ApiUser();
            apiUser.id = user.id();
            apiUser.email = user.email();
            apiUser.firstname = user.firstname();


            if (user.memberId() != null)
                apiUser.apiMemberId = user.memberId();

            // Example: with the list [A, B] and B as the saved user, A keeps
            // A.getLevelOfEducation() while B reads the "levelOfEducation" form value. If B's id
            // is null, B also keeps its stored level.
            if (userSavedForProfiling == null || user.id() == null || !user.id().equalsIgnoreCase(userSavedForProfiling.id())) {

                apiUser.apiLevelOfEducation = user.getLevelOfEducation();

            } else {

                if (profilingForSavedValues != null && profilingForSavedValues.get("levelOfEducation") != null) {
                    FormFieldValue formFieldValue = profilingForSavedValues.get("levelOfEducation");

                    // Only a string form value is copied. A value of another type leaves
                    // apiLevelOfEducation unset for the edited account.
                    if (formFieldValue instanceof FormFieldValueString)
                        apiUser.apiLevelOfEducation = formFieldValue.value().toString();
                }
            }

            otherAccountsAPi.add(apiUser);
        }
    }

    /***************************************************************************
     *  Login with the child and send child profiling
     */

    private void updateChildAccountProfiling(final User userSavedForProfiling, Map<String, FormFieldValue> profilingValues) {

        // Login child account to save profiling data
        previousUser = userSessionManager.getLoggedUser();

        // The subscriber is registered before the child logs in and the edit starts, so a
        // completion event posted quickly is not missed. It handles a single event and then
        // removes itself.
        EventBus.getDefault().register(new Object() {
            @SuppressWarnings("unused")
            @Subscribe
            public void onEvent(EditProfilingFormValuesCompletedEvent event) {

                EventBus.getDefault().unregister(this);

                // The previous user is restored before the callback runs, whether or not the edit
                // succeeded, so listeners see the original session again.
                userSessionManager.login(previousUser); // continue with previous account

                if (event.isSuccessful()) {

                    if (accountCreationCallback != null)
                        accountCreationCallback.onAccountProfilingFilled(userSavedForProfiling);

                } else {

                    if (accountCreationCallback != null)
                        accountCreationCallback.onAccountProfilingFailed(userSavedForProfiling);
                }
            }
        });

        // The profiling edit applies to whichever user is logged in, so the child must be logged
        // in at this point, before the edit is requested.
        userSessionManager.login(userSavedForProfiling);
        loginDatasource.editProfilingForValuesForAnotherAccount(profilingValues);
    }

    /***********************************************************************************************
     *  Switch account
     */

    public void switchAccount(User user, Map<String, FormFieldValue> profilingValues, boolean submitProfile) {

        // With submitProfile, the first profiling form is submitted before switching. Without it,
        // local progressions are synchronized first. If the parent or the target user is null,
        // nothing is posted at all.
        saveParentUser();

        if (userParent != null && user != null) {

            if (submitProfile) {

                // 1- Send the profile forms to the api
                networkManager.getProfilingForm(new NetworkCallback<List<Form>>() {

                    @Override
                    public void onSuccess(List<Form> result) {

                        if (result != null) {

                            Map<String, Object> formMap = new HashMap<>();
                            // Only the id of the first returned form is sent. A null list ends the
                            // flow without posting any event.
                            formMap.put("profilingId", result.get(0).id());

                            networkManager.submitProfilingForm(formMap, new NetworkCallback<ApiMember>() {

                                @Override
                                public void onSuccess(ApiMember result) {

                                    doSwitchAccount(user, profilingValues);
                                }

                                @Override
                                public void onError(Error error) {

                                    EventBus.getDefault().post(new AccountSwitchedEvent(error));
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Error error) {

                        EventBus.getDefault().post(new AccountSwitchedEvent(error));
                    }

                }, null);

            } else {

                // Without this reset, an error left over from an earlier switch could make
                // onAllProgressionsProcessed abort the current one.
                batchProgressionError = null;

                // 1- Send progressions to the server
                FormUtils.tryToSynchronizeProgressions(dynamicContentManager, networkManager, new MultiProgressionCallback() {

                    @Override
                    public void onAllProgressionsProcessed() {

                        // Only a network error blocks the switch, and it is judged by the last
                        // batch that failed, because each batch error overwrites the previous one.
                        // Other batch errors still let the switch go ahead.
                        if (batchProgressionError != null && "NETWORK_ERROR".equalsIgnoreCase(batchProgressionError.error())) {

                            EventBus.getDefault().post(new AccountSwitchedEvent(batchProgressionError));

                        } else {

                            doSwitchAccount(user, profilingValues);
                        }
                    }

                    @Override
                    public void onProgressionBatchError(List<Progression> progressionBatch, Error error) {

                        batchProgressionError = error;
                    }

                    @Override
                    public void onProgressionBatchSuccess(List<Progression> progressionBatch) {
                    }
                });
            }
        }
    }

    /**
     * Logs into the target user and, on success, stores the target's fetched profile before
     * posting AccountSwitchedEvent. A target without profile items first has its profiling saved
     * through updateChildAccountProfiling, and the login happens once that succeeds.
     */
    private void doSwitchAccount(final User user, final Map<String, FormFieldValue> profilingValues) {

        // 1 - once progressions (hopefully) loaded, we login in the other account after submitting profiling
        EventBus.getDefault().register(new Object() {
            @SuppressWarnings("unused")
            @Subscribe
            public void onEvent(LoginCompletedEvent event) {

                if (event.isSuccessful()) {

                    // The profiling is marked as submitted before the profile fetch, so it stays
                    // marked even if fetching the profile fails.
                    userSessionManager.setProfilingSubmitted();

                    // 2- get user profile and store it
                    networkManager.getUserProfile(new NetworkCallback<UserProfile>() {

                        @Override
                        public void onSuccess(UserProfile result) {

                            userSessionManager.updatedUserProfile(result);

                            EventBus.getDefault().post(new AccountSwitchedEvent());
                        }

                        @Override
                        public void onError(Error error) {

                            EventBus.getDefault().post(new AccountSwitchedEvent(error));
                        }
                    });

                } else {

                    // A failed login is reported as an AccountSwitchedEvent built from a null
                    // Error.
                    EventBus.getDefault().post(new AccountSwitchedEvent((Error) null));
                }

                // Unregistering here, after one event of either outcome, keeps later logins from
                // triggering another switch notification.
                EventBus.getDefault().unregister(this);
            }
        });

        // An account that has profile items can be logged into at once. Otherwise its profiling
        // must be saved first.
        if (user.userProfile() != null && user.userProfile().profileItemList() != null && !user.userProfile().profileItemList().isEmpty()) {

            // This works because child passwords are derived from the parent's id, as in
            // addAssociatedAccount.
            loginDatasource.loginWithEmail(user.email(), getPassword(userParent));

        } else {

            // Replaces any pending creation callback. Only the profiling outcomes matter here:
            // success triggers the login, and failure posts a failed LoginCompletedEvent to the
            // subscriber registered above.
            accountCreationCallback = new AccountSwitchCreationCallback() {
                @Override
                public void onAccountRegisterError(Error error) {

                }

                @Override
                public void onAccountRegistered(User user) {

                }

                @Override
                public void onAccountProfilingFilled(User user) {

                    loginDatasource.loginWithEmail(user.email(), getPassword(userParent));
                }

                @Override
                public void onAccountProfilingFailed(User user) {
                    Timber.e("Could not update this child profiling again... cannot switch user");
                    // Posting this event makes the pending LoginCompletedEvent subscriber run and
                    // unregister, so the switch fails through the usual path.
                    EventBus.getDefault().post(new LoginCompletedEvent(null));
                }

                @Override
                public void onAccountUpdated(User user) {
                }

                @Override
                public void onAccountUpdatedFailed() {
                }
            };

            updateChildAccountProfiling(user, profilingValues);
        }
    }

    public void removeChildAccount(final String userId, final NetworkCallback<User> callback) {
    }

    /***********************************************************************************************
     *  Update user & all his sub accounts
     */

    public void updateChildAccount(final User childuser,
                                   final String firstname,
                                   final Map<String, FormFieldValue> profilingValues,
                                   final AccountSwitchCreationCallback accountCreationCallback) {

        // first we try to update the user with the new firstname
        Map<String, Object> updateData = new HashMap<>();
        // The result is chosen from which fields differ from childuser. A changed name goes
        // through a user edit first. A changed level alone edits the profiling and then switches
        // accounts. If nothing changed, onAccountUpdated is called straight away with the
        // unchanged child.
        updateData.put("firstname", firstname);

        // The comparison ignores case, so changing only the capitalization of a name counts as no
        // change.
        boolean hasChangeFirstname = !firstname.equalsIgnoreCase(childuser.firstname());
        String currentLevel = FormUtils.getLevelOfEducationValue(childuser);
        // profilingValues must contain a "levelOfEducation" entry, because its value is
        // dereferenced without a check.
        String level = profilingValues.get("levelOfEducation").value().toString();
        final boolean hasChangedLevel = !level.equalsIgnoreCase(currentLevel);

        if (hasChangeFirstname) {
            // The subscriber is registered before updateUser is called so that the completion
            // event cannot be missed.
            EventBus.getDefault().register(new Object() {
                @SuppressWarnings("unused")
                @Subscribe
                public void onEvent(EditUserCompletedEvent event) {

                    if (event.isSuccessful()) {

                        // After a name edit succeeds, the parent's list is rewritten with the new
                        // first name before the level is handled.
                        updateParentAfterAccountChildUpdated(childuser, firstname, profilingValues);

                        if (hasChangedLevel) {

                            doUpdateLevelForProfiling(childuser, profilingValues, accountCreationCallback);

                        } else {

                            // When only the name changed, the reported user is the currently
                            // logged user from the datasource, not childuser.
                            accountCreationCallback.onAccountUpdated(loginDatasource.getLoggedUser());
                        }

                    } else {

                        accountCreationCallback.onAccountUpdatedFailed();
                    }

                    EventBus.getDefault().unregister(this);
                }
            });

            // The edit is made through loginDatasource and therefore applies to whichever user is
            // currently logged in.
            loginDatasource.updateUser(updateData);

        } else if (hasChangedLevel) {

            updateParentAfterAccountChildUpdated(childuser, firstname, profilingValues);
            doUpdateLevelForProfiling(childuser, profilingValues, accountCreationCallback);

        } else {

            accountCreationCallback.onAccountUpdated(childuser);
        }
    }

    /**
     * Rewrites the parent's list of other accounts so that it holds the renamed child, then sends
     * the whole set to the server.
     */
    private void updateParentAfterAccountChildUpdated(User childuser,
                                                      String firstname,
                                                      Map<String, FormFieldValue> profilingValues) {

        // userParent may still be null if no earlier flow in this instance has set it, so it is
        // loaded from the session here.
        if (userParent == null) {
            userParent = userSessionManager.getParentUser();
        }

        if (userParent != null && childuser != null) {

            List<User> otherAccounts = userParent.otherUsers();
            Set<ApiUser> otherAccountsAPi = new HashSet<>();

            if (otherAccounts == null)
                otherAccounts = new ArrayList<>();

            User child = User.create(childuser, firstname);

            // Remove previous child info
            Iterator<User> iterator = otherAccounts.iterator();
            // Any entry whose id matches the child's id, ignoring case, is removed before the
            // updated copy is appended. Duplicates of the child therefore collapse into one entry.
            while (iterator.hasNext()) {
                User otherUser = iterator.next();
                if (otherUser != null && otherUser.id() != null && otherUser.id().equalsIgnoreCase(child.id())) {
                    iterator.remove();
                }
            }

            otherAccounts.add(child);
            mapOtherAccountUserToApiUsers(otherAccounts, otherAccountsAPi, profilingValues, child);
            doUpdateParentUserOtherAccounts(otherAccountsAPi);
        }
    }

    private void doUpdateParentUserOtherAccounts(Set<ApiUser> otherAccountsAPi) {

        Map<String, Object> otherAccountMap = new HashMap<>();
        otherAccountMap.put("otherAccounts", otherAccountsAPi);

        // An empty set causes no request, so the parent's account list on the server is never
        // cleared through this path.
        if (otherAccountsAPi == null || otherAccountsAPi.isEmpty())
            return;

        networkManager.updateUser(userParent.id(), otherAccountMap, new NetworkCallback<User>() {

            @Override
            public void onSuccess(User result) {

                // The parent is rebuilt from the accounts returned by the server, keeping its
                // existing token and refresh token, and then saved to the session.
                userParent = User.create(userParent, result.otherUsers(), userParent.token(), userParent.refreshToken());
                userSessionManager.saveParentUser(userParent);
            }

            @Override
            public void onError(Error error) {

                // A failure is only logged. userParent and the stored parent keep their previous
                // values.
                Timber.w("failed adding child account" + (error != null ? error.error() : "?"));
            }

        });
    }


    /**
     * Saves the new profiling values and, once that succeeds, performs a full switch to the child
     * without re-submitting the profile. A failure is reported through onAccountUpdatedFailed.
     */
    private void doUpdateLevelForProfiling(final User childuser, final Map<String, FormFieldValue> profilingValues, final AccountSwitchCreationCallback accountCreationCallback) {

        EventBus.getDefault().register(new Object() {
            @SuppressWarnings("unused")
            @Subscribe
            public void onEvent(EditProfilingFormValuesCompletedEvent event) {

                if (event.isSuccessful()) {

                    // This call resets userParent from the session and synchronizes progressions
                    // before it switches.
                    switchAccount(childuser, profilingValues, false);

                } else {

                    accountCreationCallback.onAccountUpdatedFailed();
                }

                EventBus.getDefault().unregister(this);
            }


        });

        loginDatasource.editProfilingForValuesForAnotherAccount(profilingValues);
    }


    /***********************************************************************************************
     *  TOOLS
     */


    private void saveParentUser() {

        // Prefers the stored parent. Otherwise the logged user becomes the parent and is
        // persisted, so later switches keep the same parent.
        userParent = userSessionManager.getParentUser();

        if (userParent == null)
            userParent = userSessionManager.getLoggedUser();

        userSessionManager.saveParentUser(userParent);
    }

    /**
     * Builds the child's address as the parent's local part plus "+" and the current epoch
     * seconds, before the parent's domain. For example, "name@host" at second 1700000000 gives
     * "name+1700000000@host". parentEmail must contain "@".
     */
    private String getChildEmail(String name, String parentEmail) {

        String email;

        long timestamp = System.currentTimeMillis() / 1000;
        String[] split = parentEmail.split("@");

        email = split[0] + "+" + String.valueOf(timestamp).toLowerCase() + "@" + split[1];

        return email;
    }

    /**
     * Hex-encodes each character of the user's id and keeps the first 32 hex digits. For example,
     * "a" becomes "61". The id must yield at least 32 digits, for instance 16 ASCII characters at
     * two digits each.
     */
    private String getPassword(User user) {
        String id = user.id();
        String password = "";
        for (int i = 0; i < id.length(); i++) {
            password += Integer.toHexString(id.charAt(i));
        }
        return password.substring(0, 32);
    }

}
