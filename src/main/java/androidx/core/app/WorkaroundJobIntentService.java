package androidx.core.app;

/**
 * JobIntentService that survives the SecurityException some devices throw when the work of an
 * already finished job is dequeued: that work is skipped instead of crashing the app. It lives in
 * androidx.core.app to reach the package-private dequeueWork.
 */
public abstract class WorkaroundJobIntentService extends JobIntentService {

    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            // Null tells JobIntentService that no work is left, so the service stops instead of
            // crashing.
            return null;
        }
    }
}
