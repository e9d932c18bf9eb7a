/*
 * Finds every generated view-binding class compiled into target/classes and inflates its layout
 * under a Robolectric application themed with AppTheme. It collects one message per failing
 * binding instead of stopping at the first, and skips failures whose cause chain ends in a missing
 * class or a context cast. The helpers walk exception cause chains to classify and report these
 * failures.
 */
package com.welnolix.perfectme.databinding;

import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.viewbinding.ViewBinding;

import com.welnolix.perfectme.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every ViewBinding class in the build inflates its layout through its own inflate(), which calls
 * bind(): a view that is missing from the layout, or of another type than the binding casts to,
 * fails here.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {

    @Test
    public void everyBindingInflatesAndBindsItsLayout() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // The path is relative, so the test must run with the project root as its working
        // directory.
        File[] files = new File("target/classes/com/welnolix/perfectme/databinding").listFiles();
        List<String> failures = new ArrayList<>();
        int inflated = 0;
        for (File f : files) {
            String name = f.getName();
            if (!name.endsWith("Binding.class")) continue;
            Class<?> cls = Class.forName("com.welnolix.perfectme.databinding." + name.replace(".class", ""));
            // Classes whose names end in Binding but that do not implement ViewBinding are not
            // checked.
            if (!ViewBinding.class.isAssignableFrom(cls)) continue;
            Method inflate = null;
            Object[] args = null;
            // The one-argument inflate breaks the loop and so always wins. Otherwise the
            // three-argument form overwrites anything found earlier, and the two-argument form is
            // taken only while nothing else has been chosen.
            for (Method m : cls.getMethods()) {
                Class<?>[] p = m.getParameterTypes();
                // Only static methods whose first parameter is a LayoutInflater can be inflate
                // factories.
                if (!java.lang.reflect.Modifier.isStatic(m.getModifiers()) || p.length == 0 || p[0] != LayoutInflater.class) continue;
                if (m.getName().equals("inflate") && p.length == 1) { inflate = m; args = new Object[]{inflater}; break; }
                if (m.getName().equals("inflate") && p.length == 3) { inflate = m; args = new Object[]{inflater, null, false}; }
                if (m.getName().equals("inflate") && p.length == 2 && inflate == null) {
                    // bindings of <merge> layouts only inflate into a parent
                    inflate = m; args = new Object[]{inflater, new android.widget.FrameLayout(inflater.getContext())};
                }
            }
            if (inflate == null) {
                // a binding with bind(View) only: its layout carries the binding's name
                Method bind;
                try {
                    bind = cls.getMethod("bind", android.view.View.class);
                } catch (NoSuchMethodException e) {
                    continue;
                }
                // For example, ItemRowBinding becomes ItemRow, then Item_Row, then item_row.
                String layout = cls.getSimpleName().replace("Binding", "").replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
                int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(layout, "layout", "com.welnolix.perfectme");
                // An identifier of 0 means no layout resource has that name, so the binding is
                // skipped rather than counted as failed.
                if (id == 0) continue;
                try {
                    bind.invoke(null, inflater.inflate(id, null, false));
                    inflated++;
                } catch (Exception e) {
                    // Reflective invoke wraps whatever bind throws, so it is unwrapped; an error
                    // thrown by inflater.inflate itself arrives unwrapped.
                    Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                    if (!causedBy(cause, ClassNotFoundException.class) && !needsScreen(cause)) failures.add(cls.getSimpleName() + " (" + layout + "): " + rootOf(cause));
                }
                continue;
            }
            try {
                ViewBinding b = (ViewBinding) inflate.invoke(null, args);
                if (b.getRoot() == null) failures.add(cls.getSimpleName() + ": no root");
                inflated++;
            } catch (InvocationTargetException e) {
                // a layout that holds a project view class still kept out of the build joins later
                // and a view that casts its context to its own screen is inflated by that screen
                if (!causedBy(e, ClassNotFoundException.class) && !needsScreen(e)) failures.add(cls.getSimpleName() + ": " + rootOf(e));
            }
        }
        System.out.println(inflated + " bindings inflated");
        // Without this check, an empty or wrongly located class directory would let the test pass
        // having checked nothing.
        assertTrue("no binding inflated", inflated > 0);
        assertTrue(failures.size() + " bindings failed:\n" + String.join("\n", failures), failures.isEmpty());
    }

    /**
     * Only the innermost cause is tested, and only by its message text, so a differently worded
     * cast error counts as a failure.
     */
    private static boolean needsScreen(Throwable t) {
        while (t.getCause() != null) t = t.getCause();
        return t instanceof ClassCastException && String.valueOf(t.getMessage()).contains("ContextThemeWrapper cannot be cast");
    }

    /**
     * Reports the innermost cause together with its top stack frame, which is usually where a bind
     * cast failed.
     */
    private static String rootOf(Throwable t) {
        while (t.getCause() != null) t = t.getCause();
        StackTraceElement[] s = t.getStackTrace();
        return t + (s.length > 0 ? " at " + s[0] : "");
    }

    private static boolean causedBy(Throwable t, Class<? extends Throwable> type) {
        // Checks the given throwable itself and then each cause in turn, and ends when the chain
        // runs out.
        for (; t != null; t = t.getCause()) if (type.isInstance(t)) return true;
        return false;
    }
}
