/*
 * Shows the tutorial "colleges" as rows of a RecyclerView inside a NestedScrollView, each row
 * holding a pager of tutorial items. The static launch method records where the user came from and
 * passes a tutorial type and entry kind, which onCreate reads while binding views, building the
 * adapter, registering for EventBus and raising the shared depth counter. On the first window
 * focus change, scrollToTutorial moves the list and pagers to the requested item. Choosing an
 * item, through the adapter callback or a CollegeEvent, goes through tryItem, which either opens a
 * finished tutorial via ActionManager or loads the item's model image and starts CoreActivity.
 * Static fields shared across instances (depth, entry source, payment and return flags,
 * tryMeRecords) decide where clickBack goes, and onDestroy lowers the depth and stores the current
 * item in preferences.
 */
package com.welnolix.perfectme.activity.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnolix.perfectme.activity.CollegeSaveActivity;
import com.welnolix.perfectme.activity.CoreActivity;
import com.welnolix.perfectme.activity.MainActivity;
import com.welnolix.perfectme.activity.pro.ProActivity;
import com.welnolix.perfectme.activity.SettingActivity;
import com.welnolix.perfectme.adapter.CollegeAdapter;
import com.welnolix.perfectme.bean.CollegeBean;
import com.welnolix.perfectme.data.TutorialManager;
import com.welnolix.perfectme.data.CollegeDataManager;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.event.BaseEvent;
import com.welnolix.perfectme.event.CollegeEvent;
import app.beauty2.TutorialType;
import app.blur.FaceDetectState;
import com.welnolix.perfectme.util.AlbumUtil;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.ScreenUtil;
import app.util6.PerfectMeSettings;
import com.welnolix.perfectme.util.PerfectMePrefs;
import com.welnolix.perfectme.util.CountdownManager;
import com.welnolix.perfectme.helper.TutorialHelper;
import com.welnolix.perfectme.config.ActionManager;
import com.welnolix.video.activity.BasicsActivity;
import com.weltetec.moledetect.R;
import com.prilaren.feedback.FeedbackActivity;
import com.prilaren.utils.EncryptShaderUtil;

import analytics.events.EventLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CollegeActivity extends BasicsActivity {
    /**
     * Intent extra key for the entry kind (0 home, 1 settings, 2 elsewhere), written by launch and
     * read into entryType with 2 as the default.
     */
    public static String EXTRA_TYPE = "intent_type";
    public static String EXTRA_DATA = "intent_data";
    /**
     * Pixel height of one college row, computed in setupViews; it maps scroll offsets to a college
     * index and a college index back to a scroll offset, and is zero until setupViews runs.
     */
    public int itemHeight;
    @BindView(R.id.rv_college)
    public RecyclerView mRvCollege;
    private CollegeAdapter adapter;
    @BindView(R.id.tv_des)
    TextView mTvDes;
    @BindView(R.id.ll_join)
    LinearLayout mLlJoin;
    @BindView(R.id.scroll_view)
    public NestedScrollView mScrollView;
    /**
     * Static, so the newest instance's entry kind overwrites it for every instance; resetAfterSave
     * forces it to 0.
     */
    public static int entryType;
    /**
     * Stays -1 unless launch was called from MainActivity or SettingActivity; clickBack treats -1
     * as its own return path, and resetState puts it back to -1.
     */
    public static int entrySource = -1;
    private String tutorialType;
    /**
     * Item last chosen through the adapter or a CollegeEvent; onCreate and onDestroy clear it, so
     * tryItem and the photo event only act after a choice has been made since the current instance
     * started.
     */
    public static CollegeBean.ItemBean selectedItem;

    /**
     * Set true when the join banner is tapped, and set to the inverse of skipFlag on the back path
     * taken when there is no entry source.
     */
    public static boolean pendingPay;
    public static boolean tryMeShown = false;

    private int lastVersion;
    public static String lastTutorialType = "";

    /**
     * Raised by launch only for callers that are neither MainActivity nor SettingActivity.
     */
    public static int enterCount = 0;
    /**
     * Count of open CollegeActivity levels: onCreate adds one, onDestroy removes one but never
     * goes below 0, and resetAfterSave can set it to 1. It is also the key into tryMeRecords.
     */
    public static int activityDepth = 0;
    /**
     * For each depth, whether that level has opened the editor. onCreate stores false for its own
     * level, and tryItem and photo event 4000 store true; clickBack finishes any level that is
     * still false.
     */
    public static Map<Integer, Boolean> tryMeRecords = new HashMap<>();

    /**
     * Set by tryItem at depth 1 for entries from home or settings when the chosen tutorial is
     * unfinished, and cleared once the depth falls back to 0. While true, tryItem opens the editor
     * and applyModel reloads the model.
     */
    public static boolean needsPayment = false;
    public static boolean skipFlag = false;
    /**
     * Set by resetAfterSave so that a back press at depth 1 opens MainActivity once.
     */
    public static boolean returnToMain = false;

    /**
     * Logs tutorial use for every type except FACE, and only when the type has a known name. It
     * then sorts the caller by instanceof into 0 (MainActivity), 1 (SettingActivity) or 2
     * (anything else) and starts this activity with both extras.
     */
    private static void launch(Activity activity, String tutorialType) {
        if (!tutorialType.equals(TutorialType.FACE.getType())) {
            if (TutorialManager.getInstance().getTutorialNames().containsKey(tutorialType))
                EventLogger.logResourceUse(TutorialManager.getInstance().getTutorialNames().get(tutorialType));
        }
        // 0 = from home, 1 = from settings, 2 = from elsewhere
        int type = 2;
        if (activity instanceof MainActivity)
            type = 0;
        else if (activity instanceof SettingActivity)
            type = 1;
        // Only home and settings callers set entrySource; any other caller leaves the previous
        // value, which may still be -1.
        if (activity instanceof MainActivity) {
            entrySource = 0;
        }
        if (activity instanceof SettingActivity) {
            entrySource = 1;
        }
        // Only callers outside home and settings raise the entry counter.
        if (type == 2)
            enterCount++;
        activity.startActivity(new Intent(activity, CollegeActivity.class)
                .putExtra(EXTRA_DATA, tutorialType)
                .putExtra(EXTRA_TYPE, type));
    }

    /**
     * Logs the settings entry, then launches. The entry kind still depends on the class of the
     * passed activity.
     */
    public static void openFromSetting(Activity activity, String tutorialType) {
        EventLogger.logConcatenated("setting_page", "setting_tutorials");
        launch(activity, tutorialType);
    }

    /**
     * Runs once per instance, from the first window focus change. It reads the tutorial type from
     * EXTRA_DATA and does nothing when that is empty. Any exception, from missing data or rows not
     * yet laid out, is swallowed and the scroll is skipped.
     */
    private void scrollToTutorial() {
        try {
            tutorialType = getIntent().getStringExtra(EXTRA_DATA);
            if (TextUtils.isEmpty(tutorialType)) {
                return;
            }
            Map<Integer, Integer> map = new HashMap<>();
            // Locate the college and item that match the requested tutorial type
            int num1 = 0, num2 = 0;
            // Clears the tutorialType2 flag on each item it visits and sets it when the match is
            // by the second type. The break leaves only the inner loop, so later colleges are
            // still scanned and a later match overrides num1/num2; with no match both stay 0.
            for (int i = 0; i < CollegeDataManager.getInstance().getColleges().size(); i++) {
                for (int j = 0; j < CollegeDataManager.getInstance().getColleges().get(i).getItemBeanList().size(); j++) {
                    CollegeDataManager.getInstance().getColleges().get(i).getItemBeanList().get(j).setTutorialType2(false);
                    String s = CollegeDataManager.getInstance().getColleges().get(i).getItemBeanList().get(j).getTutorialType();
                    String tt2 = CollegeDataManager.getInstance().getColleges().get(i).getItemBeanList().get(j).getTutorialType2();
                    if (tutorialType.equals(s) || tutorialType.equals(tt2)) {
                        if (tutorialType.equals(tt2)) {
                            CollegeDataManager.getInstance().getColleges().get(i).getItemBeanList().get(j).setTutorialType2(true);
                        }
                        num1 = i;
                        num2 = j;
                        break;
                    }
                }
            }
            // From home or settings, an already finished tutorial jumps to the first unfinished one of its college
            int row = 0;
            // For home or settings entries, a finished item moves to the first unfinished item of
            // its college. Example: the item at index 3 is done and items 0 and 1 are done but 2
            // is not, so row is 2. If every item is done, row stays 3.
            if ((entryType == 0 || entryType == 1) && CollegeDataManager.getInstance().isTutorialDone(CollegeDataManager.getInstance().getColleges().get(num1).getItemBeanList().get(num2).getTutorialType())) {
                boolean flag = true;
                for (int j = 0; j < CollegeDataManager.getInstance().getColleges().get(num1).getItemBeanList().size(); j++) {
                    String s = CollegeDataManager.getInstance().getColleges().get(num1).getItemBeanList().get(j).getTutorialType();
                    if (!CollegeDataManager.getInstance().isTutorialDone(s)) {
                        row = j;
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    row = num2;
                }
            } else {
                row = num2;
            }
            // First unfinished item of every college
            for (int j = 0; j < CollegeDataManager.getInstance().getColleges().size(); j++) {
                for (int k = 0; k < CollegeDataManager.getInstance().getColleges().get(j).getItemBeanList().size(); k++) {
                    String s = CollegeDataManager.getInstance().getColleges().get(j).getItemBeanList().get(k).getTutorialType();
                    map.put(j, 0);
                    if (!CollegeDataManager.getInstance().isTutorialDone(s)) {
                        map.put(j, k);
                        break;
                    }
                }
            }
            int size = CollegeDataManager.getInstance().getColleges().get(num1).getItemBeanList().size();
            int collegeIndex = num1;
            int itemIndex = row;
            // Posted so the scroll runs after the pending layout pass, once the rows and their
            // pagers exist.
            mScrollView.post(() -> {
                try {
                    adapter.refreshCurrentPage();
                    // The target offset is collegeIndex rows, plus an 85 dp header, plus a 9 dp
                    // gap per earlier college. Example: itemHeight 1200 px, density 3,
                    // collegeIndex 2 gives 2400+255+54 = 2709 px. The pager page is the item index
                    // plus two full lengths of the item list, so size 5 and item 1 give page 11.
                    mScrollView.scrollTo(0, itemHeight * collegeIndex + DensityUtil.dpToPx(85) + DensityUtil.dpToPx(9) * collegeIndex);
                    ((CollegeAdapter.Holder) mRvCollege.getChildViewHolder(mRvCollege.getChildAt(collegeIndex))).pager.setCurrentItem(itemIndex + 2 * size);

                    // Other colleges move to their first unfinished item only when every college
                    // has a map entry. getChildAt(j) is expected to hold college j's row.
                    if (map.size() == CollegeDataManager.getInstance().getColleges().size()) {
                        for (int j = 0; j < map.size(); j++) {
                            if (j == collegeIndex) continue;
                            int itemCount = CollegeDataManager.getInstance().getColleges().get(j).getItemBeanList().size();
                            ((CollegeAdapter.Holder) mRvCollege.getChildViewHolder(mRvCollege.getChildAt(j))).pager.setCurrentItem(map.get(j) + 2 * itemCount);
                        }
                    }
                } catch (Exception ignored) {
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Records the progress version and entry kind, then wires the adapter: its item callback
     * stores the choice and calls tryItem. It also computes the row height and installs the scroll
     * tracking.
     */
    private void setupViews() {
        lastVersion = TutorialHelper.getVersion();
        entryType = getIntent().getIntExtra(EXTRA_TYPE, 2);
        mRvCollege.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CollegeAdapter(this, itemBean -> {
            selectedItem = itemBean;
            tryItem();
        });
        mRvCollege.setAdapter(adapter);
        mRvCollege.setNestedScrollingEnabled(false);
        // Card image width is the screen width minus 60 dp, drawn at a 544:432 aspect, plus 292 dp
        // of fixed content. Example: width 1080 px at density 3 gives (1080-180)*432/544 = 714 px,
        // plus 876, so 1590 px.
        itemHeight = (int) ((ScreenUtil.getScreenWidth() - DensityUtil.dpToPx(60)) * 432 / 544f) + DensityUtil.dpToPx(292);
        mScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Integer division picks the row whose top has been passed, and being more than 310 dp
            // into that row counts as the next one. Example: itemHeight 1590, scrollY 2600 at
            // density 3 gives position 1 with a remainder of 1010 > 930, so 2. At the bottom of
            // the list, the last college is chosen.
            int position = scrollY / itemHeight;
            if (scrollY - itemHeight * position > DensityUtil.dpToPx(310)) {
                position++;
            }
            if (!mScrollView.canScrollVertically(1)) {
                position = adapter.colleges.size() - 1;
            }
            // The page is refreshed only when the index changes, so scrolling within one row
            // triggers nothing.
            if (adapter.currentPosition != position) {
                adapter.currentPosition = position;
                adapter.refreshCurrentPage();
            }
        });
        setupContactText();
    }

    /**
     * After a return from CollegeSaveActivity, signalled by its fromSave flag, resets the shared
     * state as if this were a single level opened from home, and arms the back-to-main route.
     * Clearing fromSave makes this run once.
     */
    private void resetAfterSave() {
        if (CollegeSaveActivity.fromSave) {
            returnToMain = true;
            CollegeSaveActivity.fromSave = false;
            activityDepth = 1;
            tryMeRecords.clear();
            tryMeRecords.put(activityDepth, false);
            entryType = 0;
            needsPayment = false;
            skipFlag = false;
            entrySource = 0;
        }
    }

    /**
     * Resets depth, entry source and the back flags, and turns HD off. entryType, needsPayment and
     * tryMeRecords are left unchanged.
     */
    public static void resetState() {
        activityDepth = 0;
        entrySource = -1;
        skipFlag = false;
        returnToMain = false;
        PerfectMeSettings.getInstance().setHdEnabled(false);
    }

    /**
     * Formats the contact message with the email and makes the email's first occurrence clickable.
     * The click opens FeedbackActivity and logs the tap.
     */
    private void setupContactText() {
        String uri = getString(R.string.contact_email);
        String contactText = String.format(getString(R.string.please_contact_us), uri);
        int[] iArr = {contactText.indexOf(getString(R.string.contact_email))};
        SpannableStringBuilder builder = new SpannableStringBuilder(contactText);
        ClickableSpan clickableSpan = new ContactSpan(view -> {
            EventLogger.logResourceUse("institute_contactus");
            startActivity(new Intent(this, FeedbackActivity.class));
        });
        builder.setSpan(clickableSpan, iArr[0], iArr[0] + uri.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mTvDes.setText(builder);
        // LinkMovementMethod is what passes taps on the TextView to the ClickableSpan.
        mTvDes.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Checks in order and takes the first match. A return after saving at depth 1 opens
     * MainActivity. A level that never opened the editor finishes. A nested level with an entry
     * source opens MainActivity. With no entry source, the chosen item's model is applied and
     * MainActivity opens. Otherwise the activity finishes. The MainActivity paths do not finish
     * this activity here.
     */
    @OnClick(R.id.btn_back)
    public void clickBack() {
        Log.e("clickBack", activityDepth + "");
        if (returnToMain && activityDepth == 1) {
            returnToMain = false;
            startActivity(new Intent(this, MainActivity.class));
        } else if (tryMeRecords.containsKey(activityDepth) && !tryMeRecords.get(activityDepth)) {
            finish();
        } else if (activityDepth > 1 && entrySource != -1) {
            startActivity(new Intent(this, MainActivity.class));
        } else if (entrySource == -1) {
            pendingPay = !skipFlag;
            if (selectedItem != null) {
                applyModel(selectedItem);
            }
            startActivity(new Intent(this, MainActivity.class));
        } else {
            finish();
        }
    }

    /**
     * Saves the tutorial type of the page shown in the visible college, reducing the page index
     * modulo the item count to undo the pager offset (page 11 with 5 items gives item 1). Any
     * failure, such as no page entry for that college, saves SLIM instead.
     */
    private void saveLastRecord() {
        try {
            List<CollegeBean> colleges = CollegeDataManager.getInstance().getColleges();
            String type = colleges.get(adapter.currentPosition)
                    .getItemBeanList().get(adapter.pageIndexMap.get(adapter.currentPosition) % colleges.get(adapter.currentPosition).getItemBeanList().size()).getTutorialType();
            PerfectMePrefs.editor.putString("college_record", type).apply();
        } catch (Exception e) {
            PerfectMePrefs.editor.putString("college_record", TutorialType.SLIM.getType()).apply();
        }
    }

    /**
     * Views are bound before setupViews, which uses them. selectedItem is cleared because it is
     * static and may hold an earlier choice. The new level is recorded as not yet having opened
     * the editor.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_college);
        ButterKnife.bind(this);
        setupViews();
        PerfectMePrefs.editor.putBoolean("enter_college", true).apply();
        EventBus.getDefault().register(this);
        selectedItem = null;
        activityDepth++;
        tryMeRecords.put(activityDepth, false);
    }

    /**
     * Unregisters from EventBus, turns HD off, saves the current item and lowers the depth. When
     * the last level closes, the payment requirement is dropped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        PerfectMeSettings.getInstance().setHdEnabled(false);
        saveLastRecord();
        if (activityDepth > 0) {
            activityDepth--;
        }
        Log.e("clickEditCount", activityDepth + "sub");
        if (activityDepth == 0) needsPayment = false;
        selectedItem = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back button follows the same routing as the on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clickBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionManager.getInstance().resume(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Progress bars are reloaded only when the helper's version differs from the one
            // recorded at setup or at the last refresh.
            if (lastVersion != TutorialHelper.getVersion()) {
                lastVersion = TutorialHelper.getVersion();
                refreshProgress();
            }
            // The join banner is hidden whenever any paid plan exists.
            mLlJoin.setVisibility(ProPriceManager.hasAnyPaidPlan() ? View.GONE : View.VISIBLE);
        }
        // Scroll to the requested tutorial once the layout is ready
        if (!hasLoaded) {
            hasLoaded = true;
            scrollToTutorial();
        }
    }

    /**
     * False until the first window focus change of this instance.
     */
    private boolean hasLoaded;

    /**
     * Opens ProActivity with the entry kind and display 8, logging the entry source. Only entries
     * from elsewhere also pass the tutorial type.
     */
    @OnClick(R.id.fl_join)
    public void clickJoin() {
        pendingPay = true;
        EventLogger.logResourceUse("paypage_institute_enter");
        if (entryType == 0) {
            EventLogger.logResourceUse("newpaypage_homepage_institute_enter");
        } else if (entryType == 1) {
            EventLogger.logResourceUse("newpaypage_setting_institute_enter");
        }
        Intent intent = new Intent(this, ProActivity.class);
        intent.putExtra("type", entryType);
        intent.putExtra("display", 8);
        if (entryType == 2 && !TextUtils.isEmpty(tutorialType)) {
            intent.putExtra("data", tutorialType);
        }
        startActivity(intent);
    }

    /**
     * Events for which isWithinInterval(200) is true are dropped, as are events without an item;
     * otherwise the item goes through tryItem.
     */
    @Subscribe
    public void selectEvent(CollegeEvent collegeEvent) {
        if (!CountdownManager.isWithinInterval(200)) {
            if (collegeEvent.getItemBean() != null) {
                selectedItem = collegeEvent.getItemBean();
                tryItem();
            }
        }
    }

    @Subscribe
    public void selectPhotoEvent(BaseEvent baseEvent) {
        if (CountdownManager.isWithinInterval(200)) {
            return;
        }
        // Event type 4000 marks this level as having opened the editor and starts CoreActivity for
        // the chosen item. Unlike openCoreEditor, this start asks for no result and applies no
        // model.
        if (baseEvent.getEventType() == 4000) {
            tryMeRecords.put(activityDepth, true);
            if (selectedItem != null) {
                EventLogger.logResourceUse(selectedItem.getTutorialType().replace("tutorial", "institute") + (AlbumUtil.isModelMode() ? "_tryme_model" : "tryme_photo"));
                EventLogger.logResourceUse(selectedItem.getTutorialType().replace("tutorial", "institute") + "_tryme_enter");
                startActivity(new Intent(this, CoreActivity.class).putExtra(EXTRA_DATA, selectedItem));
            }
        }
    }

    /**
     * Restarts the adapter's current tutorial, applies any pending reset after a save, then writes
     * each college's completion percent and progress text into its row. An exception, for example
     * from a row that is not laid out, silently stops the loop.
     */
    public void refreshProgress() {
        try {
            adapter.startCurrentTutorial();
            resetAfterSave();
            for (int i = 0; i < adapter.colleges.size(); i++) {
                ((CollegeAdapter.Holder) mRvCollege.getChildViewHolder(mRvCollege.getChildAt(i))).progressBar.setProgress(CollegeDataManager.getInstance().getCompletionPercent(i));
                ((CollegeAdapter.Holder) mRvCollege.getChildViewHolder(mRvCollege.getChildAt(i))).countView.setText(CollegeDataManager.getInstance().getProgressText(i));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Needs a non-null selectedItem. At the first level, entries from home or settings set
     * needsPayment when the tutorial is unfinished. A finished tutorial opens through
     * ActionManager only when the entry is not from elsewhere and no payment is pending; every
     * other case opens the editor. Example: from home at depth 1 with a finished tutorial,
     * needsPayment becomes false and ActionManager opens it.
     */
    public void tryItem() {
        if (activityDepth == 1) {
            if (entryType != 2) {
                needsPayment = !CollegeDataManager.getInstance().isTutorialDone(selectedItem.getTutorialType());
            }
        }
        EventLogger.logResourceUse(selectedItem.getTutorialType().replace("tutorial", "institute") + "_tryme");
        if (CollegeDataManager.getInstance().isTutorialDone(selectedItem.getTutorialType()) && entryType != 2 && !needsPayment) {
            ActionManager.getInstance().openTutorial(selectedItem.getTutorialType());
        } else {
            EventLogger.logResourceUse(selectedItem.getTutorialType().replace("tutorial", "institute") + "_tryme_enter");
            tryMeRecords.put(activityDepth, true);
            openCoreEditor(selectedItem);
        }
    }

    /**
     * The model is applied first so the page cache holds its image before CoreActivity starts.
     * Request code 100 marks the result.
     */
    private void openCoreEditor(CollegeBean.ItemBean itemBean) {
        applyModel(itemBean);
        lastTutorialType = itemBean.getTutorialType();
        startActivityForResult(new Intent(this, CoreActivity.class)
                .putExtra(EXTRA_DATA, itemBean), 100);
    }

    /**
     * Loads the item's own model image into the page cache and resets the cache, unless the entry
     * is from elsewhere, a model path is already set, no save has just happened and no unpaid
     * unfinished item is pending. Face detection results are cleared in every case.
     */
    public void applyModel(CollegeBean.ItemBean itemBean) {
        if (entryType != 2
                || TextUtils.isEmpty(AlbumUtil.getModelPath())
                || CollegeSaveActivity.fromSave
                || (needsPayment && !CollegeDataManager.getInstance().isTutorialDone(itemBean.getTutorialType()))) {
            CollegeSaveActivity.fromSave = false;
            AlbumUtil.setModelPath(itemBean.getModelPath());
            EventLogger.logResourceUse(itemBean.getTutorialType().replace("tutorial", "institute") + "_best_tryme");
            Bitmap bitmap = EncryptShaderUtil.instance.getImageFromAsset(itemBean.getModelPath());
            PageCache.getInstance().replaceBitmap(bitmap);
            PageCache.getInstance().reset();
        }
        FaceDetectState.getInstance().setFaces(null);
    }

    /**
     * A clickable span that passes clicks to the given listener and draws its text black and
     * underlined.
     */
    class ContactSpan extends ClickableSpan {
        private final View.OnClickListener listener;

        public ContactSpan(View.OnClickListener onClickListener) {
            listener = onClickListener;
        }

        @Override
        public void onClick(View view) {
            listener.onClick(view);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint textPaint) {
            super.updateDrawState(textPaint);
            textPaint.setColor(0xff000000);
            textPaint.setUnderlineText(true);
        }
    }
}
