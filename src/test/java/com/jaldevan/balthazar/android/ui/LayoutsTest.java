package com.jaldevan.balthazar.android.ui;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Configuration;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.jaldevan.balthazar.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Issue 8 (resources): every layout inflates with the app's theme and holds the ids its ButterKnife bindings require. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    private static final Pattern REQUIRED = Pattern.compile(
            "Utils\\.(findRequiredView|findRequiredViewAsType|castView)\\(\\w+, [\\w.]*R\\.id\\.(\\w+), \"[^\"]*\"(?:, ([\\w.]+)\\.class)?\\)");
    private static final Pattern LAYOUT = Pattern.compile("R\\.layout\\.(\\w+)");

    @Test
    public void everyLayoutInflatesAndHoldsTheViewsItsBindingsRequire() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.create().get();
        List<String> errors = new ArrayList<>();
        Map<String, Map<String, List<View>>> layouts = new LinkedHashMap<>();
        Configuration tablet = new Configuration(activity.getResources().getConfiguration());
        tablet.smallestScreenWidthDp = 600;
        Context tabletContext = new ContextThemeWrapper(activity.createConfigurationContext(tablet), R.style.AppTheme);
        for (String dir : new String[]{"layout", "layout-sw600dp"}) {
            for (File file : new File("src/main/res/" + dir).listFiles()) {
                String name = file.getName().replace(".xml", "");
                try {
                    Context context = dir.equals("layout") ? activity : tabletContext;
                    ViewGroup parent = new FrameLayout(context);
                    LayoutInflater.from(context).inflate(R.layout.class.getField(name).getInt(null), parent, true);
                    Map<String, List<View>> views = new HashMap<>();
                    collect(parent, views);
                    layouts.putIfAbsent(name, views);
                } catch (Throwable e) {
                    errors.add(dir + "/" + name + ": " + e);
                }
            }
        }
        List<Path> bindings;
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            bindings = files.filter(p -> p.toString().endsWith("_ViewBinding.java")).collect(Collectors.toList());
        }
        for (Path binding : bindings) {
            String source = new String(Files.readAllBytes(binding));
            Map<String, Class<?>> required = new LinkedHashMap<>();
            Matcher m = REQUIRED.matcher(source);
            while (m.find()) {
                Class<?> type = m.group(3) == null ? View.class : resolve(source, m.group(3));
                required.merge(m.group(2), type, (a, b) -> a.isAssignableFrom(b) ? b : a);
            }
            String target = binding.getFileName().toString().replace("_ViewBinding.java", "");
            List<String> candidates = new ArrayList<>();
            for (String ext : new String[]{".java", ".kt"}) {
                Path targetFile = binding.resolveSibling(target + ext);
                if (Files.exists(targetFile)) {
                    Matcher l = LAYOUT.matcher(new String(Files.readAllBytes(targetFile)));
                    while (l.find()) {
                        candidates.add(l.group(1));
                    }
                }
            }
            if (candidates.isEmpty()) {
                candidates.addAll(layouts.keySet());
            }
            boolean bound = false;
            String missing = "";
            for (String layout : candidates) {
                Map<String, List<View>> views = layouts.getOrDefault(layout, new HashMap<>());
                String lacks = required.entrySet().stream()
                        .filter(e -> views.getOrDefault(e.getKey(), new ArrayList<>()).stream().noneMatch(e.getValue()::isInstance))
                        .map(e -> e.getKey() + " as " + e.getValue().getSimpleName()).collect(Collectors.joining(", "));
                bound |= lacks.isEmpty();
                missing += " " + layout + " lacks [" + lacks + "]";
            }
            if (!bound) {
                errors.add(target + ":" + missing);
            }
        }
        assertTrue(String.join("\n", errors), errors.isEmpty());
    }

    private static void collect(View view, Map<String, List<View>> views) {
        if (view.getId() != View.NO_ID) {
            views.computeIfAbsent(view.getResources().getResourceEntryName(view.getId()), k -> new ArrayList<>()).add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    private static Class<?> resolve(String source, String type) throws ClassNotFoundException {
        Matcher imported = Pattern.compile("import ([\\w.]+\\." + type + ");").matcher(source);
        if (imported.find()) {
            return Class.forName(imported.group(1));
        }
        if (type.contains(".")) {
            return Class.forName(type);
        }
        Matcher pkg = Pattern.compile("package ([\\w.]+);").matcher(source);
        pkg.find();
        return Class.forName(pkg.group(1) + "." + type);
    }
}
