package com.jaldevan.balthazar.android;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: the backend stand-in, then the app from its launcher activity; prints
 * what the screen shows and saves it as target/screen.png. -Dapp.open=<deeplink or activity class>
 * opens that next, as a tap on a link or a menu entry does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = AppDriver.launch();
        String open = System.getProperty("app.open", "");
        // An empty property opens nothing more. A value containing "://" is taken as a deeplink;
        // any other value is taken as an activity class name resolved in the app's package.
        if (open.contains("://")) {
            activity = AppDriver.openDeeplink(open);
        } else if (!open.isEmpty()) {
            activity = AppDriver.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), open));
        }
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : AppDriver.visibleTexts(activity)) {
            System.out.println("  " + text);
        }
        // The path is relative, so the image lands in target under the directory the tests run
        // from.
        AppDriver.screenshot(activity, new File("target/screen.png"));
    }
}
