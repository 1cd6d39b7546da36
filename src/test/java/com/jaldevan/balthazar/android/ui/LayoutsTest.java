/*
 * Inflates every layout file under src/main/res/layout and layout-sw600dp with the app theme,
 * recording failures and, for each layout name, the views found by id. It then reads each
 * ButterKnife _ViewBinding source in src/main/java, extracts the ids and types it requires, and
 * checks that at least one layout its target class references holds them all. Two more tests
 * inflate chosen layouts at a 320dp phone width to check that listed buttons show a word or icon
 * with nonzero size, and that a long ranking pseudo fits one line. Paths are relative, so the
 * tests must run from the module directory.
 */
package com.jaldevan.balthazar.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Configuration;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaldevan.balthazar.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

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

/** Resources: every layout inflates with the app's theme and holds the ids its ButterKnife bindings require. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * Matches one generated binding call: group 2 is the id name and group 3 the optional class
     * argument, so Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'ok'", Button.class)
     * gives btn_ok and Button.
     */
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
        // A copy of the activity's configuration with smallestScreenWidthDp at 600 makes sw600dp
        // resources resolve; the context it yields is wrapped with AppTheme because it does not
        // carry the activity's theme.
        Context tabletContext = new ContextThemeWrapper(activity.createConfigurationContext(tablet), R.style.AppTheme);
        for (String dir : new String[]{"layout", "layout-sw600dp"}) {
            for (File file : new File("src/main/res/" + dir).listFiles()) {
                String name = file.getName().replace(".xml", "");
                try {
                    Context context = dir.equals("layout") ? activity : tabletContext;
                    ViewGroup parent = new FrameLayout(context);
                    // The layout id is read by reflection from the R.layout field named after the
                    // file; a missing field throws and is recorded like an inflation error.
                    LayoutInflater.from(context).inflate(R.layout.class.getField(name).getInt(null), parent, true);
                    Map<String, List<View>> views = new HashMap<>();
                    collect(parent, views);
                    // putIfAbsent keeps the phone version: "layout" is walked first, so a name
                    // also present in layout-sw600dp keeps its phone views for the binding check.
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
                // When one id is required with several types, the narrower wins: View then Button
                // keeps Button, since View.isAssignableFrom(Button) is true; unrelated types keep
                // the first.
                required.merge(m.group(2), type, (a, b) -> a.isAssignableFrom(b) ? b : a);
            }
            String target = binding.getFileName().toString().replace("_ViewBinding.java", "");
            List<String> candidates = new ArrayList<>();
            for (String ext : new String[]{".java", ".kt"}) {
                // The bound class's source sits beside its binding, as .java or .kt; every
                // R.layout it names is a candidate layout.
                Path targetFile = binding.resolveSibling(target + ext);
                if (Files.exists(targetFile)) {
                    Matcher l = LAYOUT.matcher(new String(Files.readAllBytes(targetFile)));
                    while (l.find()) {
                        candidates.add(l.group(1));
                    }
                }
            }
            // A target naming no layout is checked against every inflated layout instead.
            if (candidates.isEmpty()) {
                candidates.addAll(layouts.keySet());
            }
            boolean bound = false;
            String missing = "";
            for (String layout : candidates) {
                // A candidate that was not inflated counts as an empty layout, so it lacks every
                // required id.
                Map<String, List<View>> views = layouts.getOrDefault(layout, new HashMap<>());
                String lacks = required.entrySet().stream()
                        .filter(e -> views.getOrDefault(e.getKey(), new ArrayList<>()).stream().noneMatch(e.getValue()::isInstance))
                        .map(e -> e.getKey() + " as " + e.getValue().getSimpleName()).collect(Collectors.joining(", "));
                // One complete candidate is enough for the binding; the lacks of all candidates
                // are kept only for the error message.
                bound |= lacks.isEmpty();
                missing += " " + layout + " lacks [" + lacks + "]";
            }
            if (!bound) {
                errors.add(target + ":" + missing);
            }
        }
        assertTrue(String.join("\n", errors), errors.isEmpty());
    }

    /** The buttons, links and close icons whose word or icon no code sets carry one in their layout and take room. */
    @Test
    public void buttonsTheCodeLeavesBlankCarryTheirWordAndTakeRoom() throws Exception {
        // Each row names a layout, then the ids in it to check.
        String[][] buttons = {
                {"fragment_schools_ranking", "txt_more_schools_ranking", "btn_invite", "txt_more_users_ranking"},
                {"dialog_confirm_contact", "btn_edit_name", "btn_ok", "btn_cancel"},
                {"activity_school_basket", "btn_close", "validate_button"},
                {"fragment_sponsor_details", "btn_events"},
                {"fragment_myfuture", "btn_agenda", "btn_contacted"},
                {"fragment_family_child_without_family", "btn_invite"},
                {"fragment_family_code_input", "btn_join"},
                {"fragment_family_parent_without_family", "btn_subscribeTop", "btn_open_join_popinTop", "btn_subscribeBottom", "btn_open_join_popinBottom"},
                {"activity_voucher_dialog", "btn_close", "btn_validate"},
                {"fragment_edit_user", "btn_validate"},
                {"fragment_edit_member_fields", "btn_validate"},
                {"dialog_refresh_info_intro", "btn_validate"}};
        List<String> blank = new ArrayList<>();
        for (String[] layout : buttons) {
            View root = inflateAtPhoneWidth(layout[0], v -> {
                for (int i = 1; i < layout.length; i++) {
                    // Every listed view is made visible before measuring, since a GONE view would
                    // measure zero.
                    v.findViewById(v.getResources().getIdentifier(layout[i], "id", "com.jaldevan.balthazar.android")).setVisibility(View.VISIBLE);
                }
            });
            for (int i = 1; i < layout.length; i++) {
                View view = root.findViewById(root.getResources().getIdentifier(layout[i], "id", "com.jaldevan.balthazar.android"));
                // A listed id must be a TextView, buttons included, or an ImageView: anything else
                // fails the cast and the test.
                boolean shown = view instanceof TextView ? ((TextView) view).getText().length() > 0 : ((ImageView) view).getDrawable() != null;
                if (!shown || view.getWidth() == 0 || view.getHeight() == 0) {
                    blank.add(layout[0] + "/" + layout[i]);
                }
            }
        }
        assertTrue("blank: " + blank, blank.isEmpty());
    }

    /** A long pseudo in the users ranking stays on one line instead of breaking mid-word. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rankingPseudoStaysOnOneLine() throws Exception {
        // Native graphics mode gives real text measurement, so the line count reflects the actual
        // font width.
        View row = inflateAtPhoneWidth("item_user_ranking", v -> {
            ((TextView) v.findViewById(R.id.txt_name)).setText("4. Maximilienne_Alexandrine_Delacroix");
            ((TextView) v.findViewById(R.id.txt_minutes)).setText("12 h 30 min de révision");
        });
        assertEquals(1, ((TextView) row.findViewById(R.id.txt_name)).getLineCount());
    }

    /**
     * Each call builds its own themed activity, so layouts are inflated independently; prepare
     * runs before measuring so the text and visibility it sets are laid out.
     */
    private static View inflateAtPhoneWidth(String layout, java.util.function.Consumer<View> prepare) throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.create().get();
        FrameLayout parent = new FrameLayout(activity);
        View root = LayoutInflater.from(activity).inflate(R.layout.class.getField(layout).getInt(null), parent, true);
        prepare.accept(root);
        // 320dp converted to pixels: at density 1.5 the exact width is 480 px, while the height
        // may grow up to 4000 px.
        int width = Math.round(320 * activity.getResources().getDisplayMetrics().density);
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        // Laying out at the measured size gives the views the widths and heights the callers read.
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        return root;
    }

    /**
     * Indexes views by id entry name; a list per name keeps every view when an id repeats, for
     * example through included layouts.
     */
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

    /**
     * Resolves a simple type name as the binding source would: its import first, then the name
     * itself when it is qualified, then the source's own package.
     */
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
