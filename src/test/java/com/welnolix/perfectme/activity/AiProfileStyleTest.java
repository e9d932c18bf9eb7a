/*
 * Robolectric tests of a tap on the AI profile style screen's only style, run against a local
 * CloudStandIn server whose seen list records every request path. Each test sets the signed-in
 * state through the gp_user_info_id preference, opens the screen and taps the row through
 * chooseStyle(), then checks which dialog or screen follows, whether the experience qualification
 * query went out and what style AiProfileRepository holds. The screen's controller is kept in a
 * field so that stopServer can close it before the server stops.
 */
package com.welnolix.perfectme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.standin.CloudStandIn;
import com.welnolix.perfectme.DupOs;
import com.welnolix.perfectme.TestRoute;
import com.welnolix.perfectme.activity.ai.AiProfileStyleActivity;
import com.welnolix.perfectme.activity.pro.AiProActivity;
import com.welnolix.perfectme.ai.aiprofile.AiProfileRepository;
import com.welnolix.perfectme.databinding.ActivityAiProfileStyleBinding;
import com.welnolix.perfectme.dialog.AiLoginTipDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The AI profile style screen (nothing opens it: opened directly, its onCreate reads no extras). Its list is
 * the app's AI profile styles (ai_profile/ai_profile_set.json: one style, skin "none"); choosing the style asks for the
 * sign-in first, then (signed in) asks the AI server (the stand-in) about the experience offer: not used yet, the style
 * is handed to the AI profile generation (its render params) and the album opens; used, the pro page opens for a
 * result and nothing is handed on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DupOs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiProfileStyleTest {
    /**
     * Records request paths in seen; experienceUsed changes its answer to the qualification query.
     */
    private CloudStandIn server;
    /**
     * Set by chooseStyle and closed in stopServer.
     */
    private ActivityController<AiProfileStyleActivity> screen;

    @Before
    public void startServer() throws Exception {
        server = new CloudStandIn();
        // Points the app's cloud calls at the local server.
        app.config.TraceConfig.traceUrl = server.url();
        app.util7.AppContext.initialize(RuntimeEnvironment.getApplication());
        // Drops cached API state left over from an earlier test's server.
        api.CloudApi.resetCache();
        // Storage and media permissions are granted so that the album the style opens can read
        // photos.
        TestRoute.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    @After
    public void stopServer() {
        try { screen.pause().stop().destroy(); } catch (RuntimeException ignored) { } // may be finished already
        server.stop();
    }

    /** The style screen, shown, with its one style's row; the row tapped. */
    private AiProfileStyleActivity chooseStyle() throws Exception {
        screen = Robolectric.buildActivity(AiProfileStyleActivity.class).setup().visible();
        AiProfileStyleActivity style = screen.get();
        // Runs pending work so the style list is filled before it is bound and laid out.
        TestRoute.idle();
        // The layout binding is taken from the content view's first child, the view the activity
        // set.
        ActivityAiProfileStyleBinding view = ActivityAiProfileStyleBinding.bind(
                ((ViewGroup) style.findViewById(android.R.id.content)).getChildAt(0));
        RecyclerView styles = view.rvStyle;
        // Laid out at 1080x1920 so that row 0 is bound to a view that can be tapped.
        TestRoute.layout(styles, 1080, 1920);
        assertEquals(1, styles.getAdapter().getItemCount());
        TestRoute.tap(TestRoute.row(styles, 0));
        return style;
    }

    @Test
    public void signedOutTheStyleAsksForTheSignInAndSendsNothing() throws Exception {
        app.util6.PreferenceStore.getPrefs().edit().remove("gp_user_info_id").apply(); // (the prefs outlive a test)
        AiProfileStyleActivity style = chooseStyle();
        // settle returns the next started intent; null means no screen followed the tap.
        assertNull(TestRoute.settle(style));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AiLoginTipDialog);
        // The failure message lists every path the server saw.
        assertTrue(server.seen.toString(), !server.seen.contains("/profile-fusion/experience-qualification/q"));
    }

    @Test
    public void signedInWithTheExperienceLeftTheStyleGoesToTheGenerationAndTheAlbumOpens() throws Exception {
        app.util6.PreferenceStore.getPrefs().edit().putString("gp_user_info_id", "u1").apply();
        AiProfileStyleActivity style = chooseStyle();
        // The album must be the screen started after the qualification answer.
        Intent next = TestRoute.started(style);
        assertTrue(server.seen.toString(), server.seen.contains("/profile-fusion/experience-qualification/q"));
        assertEquals(com.welnolix.video.activity.AllPhotoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("profile_1", AiProfileRepository.INSTANCE.getStyle()); // what the project created from the pick gets
        // the album hands its pick to the profile import: a photo without a face gets its own toast and goes nowhere
        Activity album = AiStudioTest.pickInAlbum(next, android.graphics.BitmapFactory.decodeFile(TestRoute.face(false).getPath()));
        assertNull(TestRoute.settle(album));
        assertEquals(album.getString(com.welnolix.perfectme.R.string.ai_photo_ig_no_face), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedInWithTheExperienceUsedTheStyleOpensThePro() throws Exception {
        app.util6.PreferenceStore.getPrefs().edit().putString("gp_user_info_id", "u1").apply();
        server.experienceUsed = true;
        // Clears the repository's style first, so the empty style checked at the end comes from
        // this test and not from an earlier one that set it.
        AiProfileRepository.INSTANCE.setRenderParams("", "", "", null);
        AiProfileStyleActivity style = chooseStyle();
        Intent next = TestRoute.started(style);
        assertEquals(AiProActivity.class.getName(), next.getComponent().getClassName());
        // the purchase not made: nothing is handed on
        shadowOf(style).receiveResult(next, Activity.RESULT_CANCELED, null);
        assertNull(TestRoute.settle(style));
        // The style stays empty after the cancel, so nothing was handed to the generation.
        assertEquals("", AiProfileRepository.INSTANCE.getStyle());
    }
}
