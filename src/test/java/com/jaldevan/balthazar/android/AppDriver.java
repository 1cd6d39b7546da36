package com.jaldevan.balthazar.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/**
 * Runs the app the way Android does under Robolectric: the manifest's Application, the launcher
 * activity, then every activity that the app itself starts, with the main looper and the background
 * work let settle in between. The backend stand-in serves it on the port that adam_base_url names.
 */
public final class AppDriver {

    private static BackendServer server;
    private static Activity current;
    private static Application runningIn;
    /** The activities built for the current Application, in the order started. */
    private static final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    /** The request code of each intent started, by identity. */
    private static final Map<Intent, Integer> requestCodes = new IdentityHashMap<>();
    /** Each activity started for a result: it, the activity that started it, and the intent. */
    private static final List<Object[]> waitingForResult = new ArrayList<>();

    private AppDriver() {
    }

    /**
     * Has the backend serve a copy of the sample data whose app.json has each text replaced by the next
     * one (each must be there), through its data setting; called before the backend starts.
     */
    public static void serveSampleDataWith(String... replacements) throws Exception {
        Path data = Files.createTempDirectory("backend-data");
        for (File file : new File("stubs/backend/data").listFiles()) {
            Files.copy(file.toPath(), data.resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
        }
        Path app = data.resolve("app.json");
        String json = new String(Files.readAllBytes(app), StandardCharsets.UTF_8);
        for (int i = 0; i < replacements.length; i += 2) {
            assertTrue(replacements[i], json.contains(replacements[i]));
            json = json.replace(replacements[i], replacements[i + 1]);
        }
        Files.write(app, json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("backend.data", data.toString());
    }

    public static synchronized BackendServer backend() throws Exception {
        if (server == null) {
            server = new BackendServer();
            server.start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
        return server;
    }

    /** Starts the launcher activity and follows the activities the app starts from there. */
    public static Activity launch() throws Exception {
        backend();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launcher);
    }

    /** Opens a deeplink the way a tap on a link does: a VIEW intent resolved by the manifest. */
    public static Activity openDeeplink(String uri) throws Exception {
        backend();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Signs a new member in from the welcome screen and returns the main screen the app opens. */
    public static Activity signedIn(String email) throws Exception {
        register(email, "secret-123");
        Activity welcome = launch();
        welcome.findViewById(R.id.welcome_sign_in_button).performClick();
        Activity login = followStartedActivities();
        editText(login.findViewById(R.id.signin_email_edittext)).setText(email);
        editText(login.findViewById(R.id.signin_password_edittext)).setText("secret-123");
        login.findViewById(R.id.login_validate_button).performClick();
        // the backend's answer may take longer than a quiet main looper: wait for the screen it opens
        await(() -> login.isFinishing() || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        settle();
        return followStartedActivities();
    }

    /** Starts an intent (its component resolved by the manifest) and follows what it starts. */
    public static Activity start(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(app.getPackageManager());
        }
        current = build(intent.setComponent(component));
        return followStartedActivities();
    }

    /**
     * Builds each activity the app has started since the last call, in the order started, and hands
     * the result of each finished activity started for one to the activity that started it. Returns
     * the top one: the last started that has not finished.
     */
    public static Activity followStartedActivities() throws Exception {
        List<Intent> started = new ArrayList<>();
        while (true) {
            // Robolectric hands the newest first: each goes in at the same place, so they stand in the order started
            int end = started.size();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(end, next);
            }
            for (ShadowActivity.IntentForResult next; current != null && (next = shadowOf(current).getNextStartedActivityForResult()) != null; ) {
                requestCodes.put(next.intent, next.requestCode);
            }
            if (handResultsBack()) {
                continue;
            }
            if (started.isEmpty()) {
                break;
            }
            Intent next = started.remove(0);
            if (next.getComponent() != null) {
                Activity caller = current;
                current = build(next);
                Integer requestCode = requestCodes.remove(next);
                if (requestCode != null && requestCode >= 0 && caller != null) {
                    waitingForResult.add(new Object[] {current, caller, next});
                }
            }
        }
        for (int i = running.size() - 1; i >= 0; i--) {
            if (!running.get(i).get().isFinishing()) {
                return current = running.get(i).get();
            }
        }
        return current;
    }

    /**
     * Runs an activity's start as Android does: one that finishes while it is created or started
     * goes no further, and an intent that clears the task first closes the activities already there.
     */
    private static Activity build(Intent intent) throws Exception {
        if (runningIn != RuntimeEnvironment.getApplication()) {
            runningIn = RuntimeEnvironment.getApplication();
            running.clear();
            requestCodes.clear();
            waitingForResult.clear();
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> controller : running) {
                close(controller);
            }
            running.clear();
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        running.add(controller);
        Activity activity = controller.create().get();
        if (!activity.isFinishing()) {
            controller.start().postCreate(null);
        }
        if (!activity.isFinishing()) {
            controller.resume().visible().topActivityResumed(true);
        }
        settle();
        return activity;
    }

    /** The back key: closes the top activity and brings the one beneath to the front again, as Android does. */
    public static Activity back() throws Exception {
        List<ActivityController<? extends Activity>> open = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : running) {
            if (!controller.get().isFinishing()) {
                open.add(controller);
            }
        }
        ActivityController<? extends Activity> top = open.get(open.size() - 1);
        top.get().onBackPressed();
        settle();
        if (top.get().isFinishing() && open.size() > 1) {
            close(top);
            open.get(open.size() - 2).pause().stop().restart().start().resume().topActivityResumed(true);
            settle();
        }
        return followStartedActivities();
    }

    /** Finishes an activity and runs it down to destroyed, from the state it reached. */
    private static void close(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        Lifecycle.State state = ((LifecycleOwner) activity).getLifecycle().getCurrentState();
        if (state == Lifecycle.State.DESTROYED) {
            return;
        }
        activity.finish();
        if (state.isAtLeast(Lifecycle.State.RESUMED)) {
            controller.pause();
        }
        if (state.isAtLeast(Lifecycle.State.STARTED)) {
            controller.stop();
        }
        controller.destroy();
    }

    /** Delivers the result of each finished activity started for one, as Android does when it closes. */
    private static boolean handResultsBack() throws InterruptedException {
        for (Iterator<Object[]> it = waitingForResult.iterator(); it.hasNext(); ) {
            Object[] started = it.next();
            if (((Activity) started[0]).isFinishing()) {
                it.remove();
                ShadowActivity finished = shadowOf((Activity) started[0]);
                shadowOf((Activity) started[1]).receiveResult((Intent) started[2], finished.getResultCode(), finished.getResultIntent());
                settle();
                return true;
            }
        }
        return false;
    }

    public static Activity current() {
        return current;
    }

    /** Runs the main looper until it and the background work (network, database, files) rest. */
    public static void settle() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        while (System.currentTimeMillis() < end) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 400) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds (work on other threads included), or 15 s pass. */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The texts a user sees on the activity's screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts a user sees in this view, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /** The visible view showing exactly this text, or null. */
    public static View viewWithText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text a user sees: the nearest view holding it that reacts to a tap. */
    public static void tap(View root, String text) {
        View view = viewWithText(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + visibleTexts(root));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * What a user can't read or tap in this view: a text with no room, cut at its parent's edge,
     * broken inside a word or too faint on its background; a control with no word or image.
     */
    public static List<String> unreadable(View root) {
        List<String> faults = new ArrayList<>();
        unreadable(root, faults);
        return faults;
    }

    private static void unreadable(View view, List<String> faults) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getClass().getSimpleName();
        try {
            name = view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException noName) {
            // a view made in code, named by its class
        }
        // a field may be named by a label beside it
        boolean control = view.hasOnClickListeners() || view instanceof Button
                || view instanceof EditText && visibleTexts((View) view.getParent()).isEmpty();
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String word = text.getText().toString().trim();
            boolean icon = view instanceof CompoundButton && ((CompoundButton) view).getButtonDrawable() != null;
            for (Drawable drawable : text.getCompoundDrawables()) {
                icon |= drawable != null;
            }
            if (word.isEmpty() && control && !icon && (text.getHint() == null || text.getHint().length() == 0)) {
                faults.add(name + " has no word");
            } else if (!word.isEmpty() && (view.getWidth() == 0 || view.getHeight() == 0)) {
                faults.add(name + " \"" + word + "\" takes no room");
            } else if (!word.isEmpty() && !word.contains(" ") && text.getLineCount() > 1) {
                faults.add(name + " \"" + word + "\" breaks inside the word");
            } else if (!word.isEmpty() && text.getLayout() != null && text.getLayout().getEllipsisCount(text.getLineCount() - 1) > 0) {
                faults.add(name + " \"" + word + "\" is cut short");
            } else if (!word.isEmpty() && view.getParent() instanceof View && view.getRight() > ((View) view.getParent()).getWidth()) {
                faults.add(name + " \"" + word + "\" is cut at the edge");
            } else if (!word.isEmpty() && view.isEnabled() && contrast(text.getCurrentTextColor(), backgroundColor(view)) < 3) {
                faults.add(name + " \"" + word + "\" is too faint on its background");
            }
        } else if (view instanceof ImageView && control && (((ImageView) view).getDrawable() == null || view.getWidth() == 0)) {
            faults.add(name + " has no image");
        } else if (view instanceof ViewGroup && control && visibleTexts(view).isEmpty()) {
            faults.add(name + " has no word");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unreadable(((ViewGroup) view).getChildAt(i), faults);
            }
        }
    }

    /** The plain colour behind a view (its own background or its nearest parent's), or null when it is not a plain colour. */
    private static Integer backgroundColor(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            Drawable background = v.getBackground();
            Integer color = background instanceof ColorDrawable ? Integer.valueOf(((ColorDrawable) background).getColor())
                    : background instanceof GradientDrawable && ((GradientDrawable) background).getColor() != null
                    ? Integer.valueOf(((GradientDrawable) background).getColor().getDefaultColor()) : null;
            if (color != null && Color.alpha(color) == 255) {
                return color;
            }
            if (background != null && color == null) {
                return null;
            }
        }
        return null;
    }

    /** The contrast ratio of a text colour (its alpha laid over the background) on a background (WCAG). */
    private static double contrast(int text, Integer background) {
        if (background == null) {
            return 21;
        }
        float a = Color.alpha(text) / 255f;
        int over = Color.rgb((int) (Color.red(text) * a + Color.red(background) * (1 - a)),
                (int) (Color.green(text) * a + Color.green(background) * (1 - a)), (int) (Color.blue(text) * a + Color.blue(background) * (1 - a)));
        double l1 = luminance(over);
        double l2 = luminance(background);
        return (Math.max(l1, l2) + 0.05) / (Math.min(l1, l2) + 0.05);
    }

    private static double luminance(int color) {
        double[] c = {Color.red(color) / 255.0, Color.green(color) / 255.0, Color.blue(color) / 255.0};
        for (int i = 0; i < 3; i++) {
            c[i] = c[i] <= 0.03928 ? c[i] / 12.92 : Math.pow((c[i] + 0.055) / 1.055, 2.4);
        }
        return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText || child instanceof ViewGroup) {
                EditText found = child instanceof EditText ? (EditText) child : findEditText((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        throw new AssertionError("no text field in " + view);
    }

    private static EditText findEditText(ViewGroup group) {
        try {
            return editText(group);
        } catch (AssertionError e) {
            return null;
        }
    }

    /** Creates the account in the backend stand-in, as an earlier sign-up on another device would, with these fields (name, value pairs). */
    public static void register(String email, String password, String... fields) throws Exception {
        StringBuilder json = new StringBuilder("{\"email\":\"" + email + "\",\"password\":\"" + password + "\"");
        for (int i = 0; i < fields.length; i += 2) {
            json.append(",\"").append(fields[i]).append("\":\"").append(fields[i + 1]).append("\"");
        }
        int code = registerJson(json.append("}").toString());
        assertTrue("register: " + code, code == 200 || code == 400);
    }

    /** Sends this account, as JSON, to the backend stand-in's sign-up; returns the response code. */
    public static int registerJson(String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend().baseUrl() + "auth/local/register").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Authorization", "Basic " + RuntimeEnvironment.getApplication().getString(R.string.adam_api_token));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return connection.getResponseCode();
    }
}
