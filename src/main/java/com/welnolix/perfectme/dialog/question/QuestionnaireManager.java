/*
 * Singleton that decides whether a questionnaire is offered, picks which one, and grants the
 * reward. shouldShowWithTrack offers it only if the user has no paid plan, the remote
 * questionnaire config exists and is open, a stored random number falls within the configured
 * rate, and a questionnaire detail can be found. getQuestionnaireDetail chooses that detail by the
 * config's wholeType and the device locale, then caches it. saveWriteTime records the tap that
 * opens the link; shouldShowQuestionnaire returns true once, after more than a minute; grantReward
 * starts a free trial and posts a pro-state update.
 */
package com.welnolix.perfectme.dialog.question;

import analytics.events.EventLogger;

import com.welnolix.perfectme.bean.Config;
import com.welnolix.perfectme.bean.Config.QuestionnaireDetail;
import com.welnolix.perfectme.manager.ConfigManager;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.util.PerfectMePrefs;
import com.welnolix.video.event.UpdateProStateEvent;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class QuestionnaireManager {
    /**
     * Created eagerly; the private constructor keeps other code from making more instances.
     */
    public static QuestionnaireManager INSTANCE = new QuestionnaireManager();

    private QuestionnaireManager() {
    }

    private String getCountry() {
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    private String getLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    public boolean shouldShowQuestionnaire() {
        // a write time was saved and more than a minute has passed since then
        long lastWriteTime = PerfectMePrefs.preferences.getLong(writeTimeKey, -1);
        // -1 means no pending write time: either none was ever saved or resetWriteTime cleared it.
        if (lastWriteTime == -1) {
            return false;
        }

        Config config = ConfigManager.getInstance().getConfig();
        if ((config == null) || (config.questionnaireConfig == null)) {
            return false;
        }
        if (!config.questionnaireConfig.isOpen()) {
            return false;
        }

        long curTime = System.currentTimeMillis();
        // Example: saved at t and checked at t+61000 ms gives 61000 > 60000, so the time is
        // cleared and true is returned. At exactly t+60000 the result is still false.
        long subMillSecond = curTime - lastWriteTime;
        long offSet = 60 * 1000L;
        boolean b = subMillSecond > offSet;
        if (b) {
            // Clearing the time makes a true result one-shot.
            resetWriteTime();
            return true;
        }
        return false;
    }

    public void resetWriteTime() {
        PerfectMePrefs.editor.putLong(writeTimeKey, -1).apply();
    }

    public void grantReward() {
        EventLogger.logEvent("Research_Popup_reward");
        ProPriceManager.startFreeTrial(10);
        // Posted after the trial starts, so subscribers see the new pro state.
        EventBus.getDefault().post(new UpdateProStateEvent());
    }

    /**
     * Caches the first non-null detail for the life of the process. Once it is set, later config
     * changes, such as closing the questionnaire, no longer affect what is returned.
     */
    private QuestionnaireDetail cachedDetail = null;

    public QuestionnaireDetail getQuestionnaireDetail() {
        if (cachedDetail != null) {
            return cachedDetail;
        }

        Config config = ConfigManager.getInstance().getConfig();
        if ((config == null) || (config.questionnaireConfig == null)) {
            return null;
        }

        if (!config.questionnaireConfig.isOpen()) {
            return null;
        }

        // wholeType 1 uses the whole config for every locale. wholeType 2 uses it only when no
        // locale entry matches. Any other value returns null when nothing matches. If detailConfig
        // is null, null is returned even for type 2.
        if (config.questionnaireConfig.wholeType == 1) {
            cachedDetail = config.questionnaireConfig.wholeConfig;
            return cachedDetail;
        }

        List<QuestionnaireDetail> detailConfig = config.questionnaireConfig.detailConfig;
        if (detailConfig == null) {
            return null;
        }
        for (int i = 0; i < detailConfig.size(); i++) {
            QuestionnaireDetail detail = detailConfig.get(i);
            // The first entry whose country and lng both contain the default locale's country and
            // language codes is used; the entries after it are not checked.
            if (detail.country.contains(getCountry()) && detail.lng.contains(getLanguage())) {
                cachedDetail = detail;
                break;
            }
        }
        if (cachedDetail == null) {
            if (config.questionnaireConfig.wholeType == 2) {
                cachedDetail = config.questionnaireConfig.wholeConfig;
            }
        }
        return cachedDetail;
    }

    /**
     * Preference key shared by saveWriteTime, resetWriteTime and shouldShowQuestionnaire.
     */
    private String writeTimeKey = "sp.questionnaire.writetime202103";

    public void saveWriteTime() {
        PerfectMePrefs.editor.putLong(writeTimeKey, System.currentTimeMillis()).apply();
    }

    public boolean shouldShowWithTrack(boolean track) {
        // Users with any paid plan are never offered the questionnaire.
        if (ProPriceManager.hasAnyPaidPlan()) {
            return false;
        }

        Config config = ConfigManager.getInstance().getConfig();
        if ((config == null) || (config.questionnaireConfig == null)) {
            return false;
        }

        if (!config.questionnaireConfig.isOpen()) {
            return false;
        }
        if (track) {
            // Research_On is logged as soon as the config is open, before the rate check.
            EventLogger.logEvent("Research_On");

        }

        // The random number is drawn once and stored, so a user stays in or out of the sample
        // across launches. (int)(Math.random() * 100) gives a value from 0 to 99.
        int luckKey = PerfectMePrefs.preferences.getInt("questionnaireLuckNumber202103", -1);
        if (luckKey == -1) {
            luckKey = (int) (Math.random() * 100);
            PerfectMePrefs.editor.putInt("questionnaireLuckNumber202103", luckKey).apply();
        }

        // The check passes at a value equal to the rate, so rate r lets in the values 0 through r.
        // Example: luckKey 42 fails with rate 30 and passes with rate 50.
        if (luckKey > config.questionnaireConfig.rate) {
            return false;
        }

        QuestionnaireDetail detail = getQuestionnaireDetail();
        // Research_On_Fit is logged only when a detail was found and tracking was requested.
        if ((detail != null) && track) {
            EventLogger.logEvent("Research_On_Fit");
        }

        return detail != null;
    }
}
