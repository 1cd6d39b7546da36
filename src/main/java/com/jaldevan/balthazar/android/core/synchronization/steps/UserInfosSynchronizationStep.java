/*
 * Fetches the user profile for a synchronization step, reports progress as network calls complete,
 * and writes the profile into the session when saved. startStep must run first: it resets the
 * pending-call counter and issues the request. The request's weak-referenced callback routes the
 * result to onUserProfileRetrieved or onUserProfileError. Success stores the profile and counts
 * the call down; when the counter reaches zero the step dispatches completion. Any error
 * dispatches failure at once, without the received Error. saveStep then pushes the stored profile
 * to UserSessionManager.
 */
package com.jaldevan.balthazar.android.core.synchronization.steps;

import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback;
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager;
import com.jaldevan.balthazar.android.core.model.error.Error;
import com.jaldevan.balthazar.android.core.model.user.UserInfos;
import com.jaldevan.balthazar.android.core.model.user.UserProfile;
import com.jaldevan.balthazar.android.core.session.UserSessionManager;
import com.jaldevan.balthazar.android.core.synchronization.SynchronizationStepListener;

import java.lang.ref.WeakReference;

@Deprecated
public class UserInfosSynchronizationStep extends BaseSynchronizationStep
        implements ISynchronizationStep {

    private static final String LOG_TAG = UserInfosSynchronizationStep.class.getSimpleName();

    /**
     * Number of calls that must succeed before the step completes; it is also the denominator of
     * the progress percentage.
     */
    private static final int API_CALL_COUNT = 1;

    private final NetworkManager networkManager;
    private final UserSessionManager userSessionManager;

    private int apiCallCount;
    private UserInfos userInfos;
    private UserProfile userProfile;

    public UserInfosSynchronizationStep(SynchronizationStepListener stepListener,
                                        NetworkManager networkManager,
                                        UserSessionManager userSessionManager) {
        super(stepListener);
        this.networkManager = networkManager;
        this.userSessionManager = userSessionManager;
    }

    @Override
    public void startStep() {
        log(LOG_TAG, "startStep");
        // Resetting here lets the step be started again after a previous run left the counter at
        // zero.
        apiCallCount = API_CALL_COUNT;
        networkManager.getUserProfile(new UserProfileNetworkCallback(UserInfosSynchronizationStep.this));
    }

    @Override
    public void dispatchStepCompleted() {
        log(LOG_TAG, "dispatchStepCompleted");
        super.dispatchStepCompleted();
    }

    @Override
    public void dispatchStepFailed(Error error) {
        log(LOG_TAG, "dispatchStepFailed");
        super.dispatchStepFailed(error);
    }

    @Override
    public void saveStep() {
        log(LOG_TAG,"saveStep");
        // Uses the profile stored by onUserProfileRetrieved, so calling this before a successful
        // fetch passes null.
        userSessionManager.updateUserInfos(userProfile);
    }

    private void onApiCallCompleted() {
        apiCallCount--;
        // Multiplying before dividing keeps integer precision: with one call, (1 - 0) * 100 / 1 =
        // 100; with three calls, one success would give (3 - 2) * 100 / 3 = 33.
        dispatchProgressChanged((API_CALL_COUNT - apiCallCount)*100/API_CALL_COUNT);
        if (apiCallCount == 0) dispatchStepCompleted();
    }

    private void onApiCallFailed() {
        // The step fails with a null Error, so the listener does not receive the network error's
        // details.
        dispatchStepFailed(null);
    }

    private void onUserProfileRetrieved(UserProfile userProfile) {
        this.userProfile = userProfile;
        onApiCallCompleted();
    }

    private void onUserProfileError(Error error) {
        onApiCallFailed();
    }

    private static class UserProfileNetworkCallback implements NetworkCallback<UserProfile> {

        /**
         * Weak so the outstanding request does not keep the step alive; results arriving after the
         * step is collected are ignored.
         */
        private final WeakReference<UserInfosSynchronizationStep> callerRef;

        private UserProfileNetworkCallback(UserInfosSynchronizationStep caller) {
            this.callerRef = new WeakReference<>(caller);
        }

        @Override
        public void onSuccess(UserProfile userProfileValue) {
            UserInfosSynchronizationStep caller = callerRef.get();
            if (caller != null) caller.onUserProfileRetrieved(userProfileValue);
        }

        @Override
        public void onError(Error error) {
            UserInfosSynchronizationStep caller = callerRef.get();
            if (caller != null) caller.onUserProfileError(error);
        }
    }
}
