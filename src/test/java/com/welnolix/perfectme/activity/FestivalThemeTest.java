/*
 * Drives the festival theme pages through Robolectric and checks that a tapped tile ends on
 * AllPhotoActivity with the expected funcId in EnterEditManager. The string builders assemble
 * list-style JSON configs, openAndTry writes one into the app's files directory before the page is
 * built, and tryFirst waits for the page's list, taps the first tile of row 1 and returns the
 * intent the page started. Summer and Halloween use their own config shapes and are reached
 * through fromHome, which calls MainActivity's private openFunction by reflection. The last test
 * writes no config and reaches each page through the routes the app offers.
 */
package com.welnolix.perfectme.activity;

import static com.welnolix.perfectme.TestRoute.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.manager.EnterEditManager;
import com.welnolix.perfectme.theme.NewYearThemeActivity;
import com.welnolix.perfectme.theme.XmasThemeActivity;
import com.welnolix.perfectme.theme.ui.springfes.SpringFesThemeActivity;
import com.welnolix.perfectme.theme.ui.valentine.ValentineThemeActivity;
import com.welnolix.video.activity.AllPhotoActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * J13: the festival theme pages, each opened with its config where ConfigSync stores the downloaded copy; and, with
 * none downloaded, the shipped configs on the pages' routes (home's Summer and Halloween items, settings' festival
 * entry; no route names the Spring Festival and Valentine pages, so those are opened directly).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FestivalThemeTest {

    /**
     * Localised text with one "en" key: String.format(LOC, "s1") gives {"en":"s1"}.
     */
    private static final String LOC = "{\"en\":\"%s\"}";

    /** One section of the given type ("list" / "video_list") holding two items that open the tools named. */
    private static String section(String type, String id, String func1, String func2) {
        // Title and className both reuse the id as their English text. The list always holds
        // exactly two items, which is why tryFirst is called with a tile count of 2 from
        // openAndTry.
        return "{\"type\":\"" + type + "\",\"id\":\"" + id + "\",\"title\":" + String.format(LOC, id) + ",\"className\":"
                + String.format(LOC, id) + ",\"titleImg\":\"t.png\",\"bgColor\":\"#000000\",\"spanType\":2,\"show\":true,\"list\":["
                + item(func1) + "," + item(func2) + "]}";
    }

    private static String item(String func) {
        // Every field comes from the func name: item("Slim") has id "Slim", thumb "Slim.jpg", res
        // "Slim.mp4", and its "to" target carries func "Slim" with resType 1.
        return "{\"id\":\"" + func + "\",\"thumb\":\"" + func + ".jpg\",\"res\":\"" + func + ".mp4\",\"name\":" + String.format(LOC, func)
                + ",\"to\":{\"func\":\"" + func + "\",\"resType\":1}}";
    }

    /** A video banner section ("video_banner") of two clips that open the tools named. */
    private static String banner(String func1, String func2) {
        // Same shape as a list section, only with type "video_banner" and the fixed id "b".
        return section("video_banner", "b", func1, func2);
    }

    /** Opens the page with the config file written, waits for its list, taps the first tile of row 1; returns the started intent. */
    private static Intent openAndTry(Class<? extends Activity> page, String config, String json, int rowId, int rows) throws Exception {
        // The config file is written before buildActivity(...).setup(), so the page can read it
        // when it is created.
        home();
        // For the spring page this is files/spring_fes_theme.json.
        File f = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), config);
        Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return tryFirst(Robolectric.buildActivity(page, new Intent()).setup().visible().get(), rowId, rows, 2);
    }

    /** Waits for the page's list of the given rows, taps the first of the tiles of row 1; returns the started intent. */
    private static Intent tryFirst(Activity a, int rowId, int rows, int tileCount) throws Exception {
        // The page must still be open after setup, or there would be no list to inspect.
        assertFalse(a.isFinishing());
        RecyclerView list = a.findViewById(rowId);
        // rows counts one more row than the config has sections: two sections give 3, three give
        // 4. Row 0 is therefore not a section, and row 1 is the config's first section.
        assertTrue(await(() -> list.getAdapter().getItemCount() == rows));
        // Only the Christmas and New Year tests pass 4, and their third section, at row 3, is the
        // banner.
        if (rows == 4) { // the last section is a video banner: an endless pager over its two clips
            assertEquals(Integer.MAX_VALUE, find(row(list, 3), ViewPager2.class).getAdapter().getItemCount());
        }
        // Row 1 is the first section of the config, so its first tile is the first item passed to
        // section().
        View section = row(list, 1);
        RecyclerView tiles = find(section, RecyclerView.class);
        if (tiles == null) { // the Christmas sections lay their tiles out in a grid view
            GridView grid = find(section, GridView.class);
            // The grid is given a 1080 by 1200 size so that its child views exist before
            // getChildAt(0) is read.
            layout(grid, 1080, 1200);
            assertEquals(tileCount, grid.getAdapter().getCount());
            grid.getChildAt(0).findViewById(R.id.try_btn).performClick();
            return started(a);
        }
        // A RecyclerView binds no holders until it is laid out, so without this
        // findViewHolderForAdapterPosition(0) would return null.
        layout(tiles, 1080, 1200);
        assertEquals(tileCount, tiles.getAdapter().getItemCount());
        tiles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container).performClick();
        return started(a);
    }

    @Test
    public void springFestivalPageListsItsSectionsAndAnItemOpensItsTool() throws Exception {
        // The first tile of row 1 is "Slim", and the test expects funcId 6 for it. Valentine and
        // Christmas tap "Height" first and expect 1.
        String json = "[" + section("list", "s1", "Slim", "Height") + "," + section("video_list", "s2", "Filter", "Slim") + "]";
        Intent next = openAndTry(SpringFesThemeActivity.class, "spring_fes_theme.json", json, R.id.recycler_view, 3);
        assertEquals(AllPhotoActivity.class.getName(), next.getComponent().getClassName());
        // Read after the tap, so the id comes from the tile that was just pressed.
        assertEquals(6, EnterEditManager.getInstance().getFuncId());
    }

    @Test
    public void valentinePageListsItsSectionsAndAnItemOpensItsTool() throws Exception {
        // The section types are swapped compared with the spring test. This page's first tile is
        // "Height", hence funcId 1.
        String json = "[" + section("video_list", "v1", "Height", "Slim") + "," + section("list", "v2", "Slim", "Filter") + "]";
        Intent next = openAndTry(ValentineThemeActivity.class, "valentine_theme.json", json, R.id.recycler_view, 3);
        assertEquals(AllPhotoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, EnterEditManager.getInstance().getFuncId());
    }

    @Test
    public void xmasPageListsItsSectionsAndAnItemOpensItsTool() throws Exception {
        // Christmas lays its sections out in a grid, so tryFirst takes its GridView branch here.
        // The banner is the third section and sits at row 3.
        String json = "[" + section("list", "x1", "Height", "Slim") + "," + section("video_list", "x2", "Slim", "Filter") + "," + banner("Slim", "Height") + "]";
        Intent next = openAndTry(XmasThemeActivity.class, "xmas_theme.json", json, R.id.recycler_view, 4);
        assertEquals(AllPhotoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, EnterEditManager.getInstance().getFuncId());
    }

    @Test
    public void newYearPageListsItsSectionsAndAnItemOpensItsTool() throws Exception {
        // Same layout as Christmas but with "Slim" first in row 1, so the expected funcId is 6.
        String json = "[" + section("list", "n1", "Slim", "Height") + "," + section("video_list", "n2", "Height", "Filter") + "," + banner("Slim", "Height") + "]";
        Intent next = openAndTry(NewYearThemeActivity.class, "newyear_theme.json", json, R.id.recycler_view, 4);
        assertEquals(AllPhotoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6, EnterEditManager.getInstance().getFuncId());
    }

    /** The home's own dispatch of a special key (its top banner's items): the page it opens, shown. */
    private static <T extends Activity> T fromHome(String key, Class<T> page) throws Exception {
        MainActivity home = home();
        // openFunction is private, which is why it is looked up with getDeclaredMethod and opened
        // with setAccessible before the call. It is invoked with the key, a null second string and
        // false.
        java.lang.reflect.Method open = MainActivity.class.getDeclaredMethod("openFunction", String.class, String.class, boolean.class);
        open.setAccessible(true);
        open.invoke(home, key, null, false);
        Intent next = started(home);
        assertEquals(page.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(page, next).setup().visible().get();
    }

    @Test
    public void summerPageShowsItsConfigAndAnItemOpensItsTool() throws Exception {
        // Summer's config is a single object rather than a section list. Its items carry func
        // directly and have no name field.
        String json = "{\"banner\":\"b.png\",\"title\":" + String.format(LOC, "Sunny days") + ",\"description\":" + String.format(LOC, "Beach")
                + ",\"items\":[{\"id\":\"1\",\"func\":\"Height\",\"thumb\":\"h.jpg\",\"ratio\":\"3:4\",\"resType\":\"image\"},"
                + "{\"id\":\"2\",\"func\":\"MakeUp\",\"thumb\":\"m.jpg\",\"ratio\":\"1:1\",\"resType\":\"image\"}]}";
        // The file is written before fromHome, so the page opened there reads this summer.json.
        Files.write(new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "summer.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        SummerActivity a = fromHome("Summer", SummerActivity.class);
        RecyclerView list = a.findViewById(R.id.recycler_view_7);
        // Row 0 is the header, and rows 1 and 2 are the Height and MakeUp items.
        assertTrue(await(() -> list.getAdapter().getItemCount() == 3)); // the header and the two items
        assertEquals("Sunny days", ((android.widget.TextView) row(list, 0).findViewById(R.id.title)).getText().toString());
        // Row 2 is the MakeUp item. The config gives it no name, yet it shows "Style".
        assertEquals("Style", ((android.widget.TextView) row(list, 2).findViewById(R.id.display_name)).getText().toString());
        // Row 1 is the Height item, which explains the funcId of 1 below.
        row(list, 1).performClick();
        assertEquals(AllPhotoActivity.class.getName(), started(a).getComponent().getClassName());
        assertEquals(1, EnterEditManager.getInstance().getFuncId());
    }

    @Test
    public void halloweenPageListsItsGroupsAndAnItemOpensItsTool() throws Exception {
        String name = ",\"name\":" + String.format(LOC, "Spooky");
        // The four groups each keep their items under a different key (themeItems, items,
        // videoConfig, items). They all share the "Spooky" name.
        String json = "{\"banner\":{\"src\":\"b.png\"},\"groups\":["
                + "{\"type\":\"kind1\",\"id\":\"g1\"" + name + ",\"themeItems\":[" + item("Slim") + "," + item("Height") + "]},"
                + "{\"type\":\"kind2\",\"id\":\"g2\"" + name + ",\"items\":[" + item("Height") + "," + item("Slim") + "]},"
                + "{\"type\":\"kind3\",\"id\":\"g3\"" + name + ",\"videoConfig\":{\"videoName\":\"v.mp4\",\"config\":[{\"id\":\"f\"" + name
                + ",\"endDuration\":1000,\"to\":{\"func\":\"Slim\"}}],\"to\":{\"func\":\"Slim\"}}},"
                + "{\"type\":\"kind4\",\"id\":\"g4\"" + name + ",\"items\":[" + item("Filter") + "]}]}";
        Files.write(new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "halloween.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        HalloweenThemeActivity a = fromHome("Halloween", HalloweenThemeActivity.class);
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Six rows: the banner at row 0, groups g1 to g4 at rows 1 to 4, and the tail at row 5.
        // Row 2 is therefore g2, numbered "02".
        assertTrue(await(() -> list.getAdapter().getItemCount() == 6)); // the banner, the four groups and the tail
        assertEquals("02", ((android.widget.TextView) row(list, 2).findViewById(R.id.title_num)).getText().toString());
        RecyclerView tiles = find(row(list, 2), RecyclerView.class); // the second group's items
        layout(tiles, 1080, 600);
        assertEquals(2, tiles.getAdapter().getItemCount());
        // g2's first item is "Height", so funcId 1 is expected.
        tiles.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(AllPhotoActivity.class.getName(), started(a).getComponent().getClassName());
        assertEquals(1, EnterEditManager.getInstance().getFuncId());
    }

    /** Whether a text view in the tree shows the text. */
    private static boolean shows(View v, String text) {
        // contentEquals compares the shown CharSequence, so styled text with the same characters
        // also matches. The search is depth-first and returns on the first hit.
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return true;
        // The instanceof test sits inside the loop condition, so a view that is not a ViewGroup
        // gets no iterations and the method returns false for it.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** With no config downloaded, the shipped ones (assets theme/): each page lists its items on its route, and one opens its tool. */
    @Test
    public void eachPageListsItsShippedItemsOnItsRouteAndOneOpensItsTool() throws Exception {
        MainActivity home = home();
        tap(homeItem(home, "Summer"));
        SummerActivity summer = show(started(home), SummerActivity.class, false);
        RecyclerView rows = summer.findViewById(R.id.recycler_view_7);
        // With the shipped config, Summer shows one header and three items.
        assertTrue(await(() -> rows.getAdapter().getItemCount() == 4)); // the header and the three items
        assertEquals("Summer", ((android.widget.TextView) row(rows, 0).findViewById(R.id.title)).getText().toString());
        // No text view anywhere in the window may still show "Tv title" or "Tv num".
        assertFalse(shows(summer.getWindow().getDecorView(), "Tv title") || shows(summer.getWindow().getDecorView(), "Tv num"));
        row(rows, 2).performClick();
        assertEquals(AllPhotoActivity.class.getName(), started(summer).getComponent().getClassName());
        assertEquals(1, EnterEditManager.getInstance().getFuncId());

        tap(homeItem(home, "Halloween"));
        HalloweenThemeActivity halloween = show(started(home), HalloweenThemeActivity.class, false);
        RecyclerView groups = halloween.findViewById(R.id.recycler_view);
        // The shipped Halloween config yields one group, so only the banner, that group and the
        // tail appear.
        assertTrue(await(() -> groups.getAdapter().getItemCount() == 3)); // the banner, the group and the tail
        RecyclerView tiles = find(row(groups, 1), RecyclerView.class);
        layout(tiles, 1080, 600);
        // The shipped group holds three tiles, and its first tile gives funcId 6.
        assertEquals(3, tiles.getAdapter().getItemCount());
        tiles.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(AllPhotoActivity.class.getName(), started(halloween).getComponent().getClassName());
        assertEquals(6, EnterEditManager.getInstance().getFuncId());

        // settings' festival entry: Christmas while its button shows, else New Year
        tap(home.findViewById(R.id.top_view).findViewById(R.id.fourth_image_2));
        SettingActivity settings = show(started(home), SettingActivity.class, false);
        settle(settings);
        tap(settings.findViewById(R.id.rl_festival));
        // The shipped Christmas config gives 2 rows, so it holds one section, and that section has
        // three tiles.
        Intent next = tryFirst(show(started(settings), XmasThemeActivity.class, false), R.id.recycler_view, 2, 3);
        assertEquals(AllPhotoActivity.class.getName(), next.getComponent().getClassName());
        // The same settings screen is reused, and only this button's visibility changes between
        // the two taps, which switches the entry from Christmas to New Year.
        settings.findViewById(R.id.tv_btn_chris).setVisibility(View.GONE);
        tap(settings.findViewById(R.id.rl_festival));
        next = tryFirst(show(started(settings), NewYearThemeActivity.class, false), R.id.recycler_view, 2, 3);
        assertEquals(AllPhotoActivity.class.getName(), next.getComponent().getClassName());

        // no route names the other two pages
        for (Class<? extends Activity> page : java.util.List.of(SpringFesThemeActivity.class, ValentineThemeActivity.class)) {
            // These pages are built with an empty Intent, the same way openAndTry opens them, but
            // here there is no config file, so they fall back to the shipped one.
            next = tryFirst(Robolectric.buildActivity(page, new Intent()).setup().visible().get(), R.id.recycler_view, 2, 3);
            assertEquals(AllPhotoActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
