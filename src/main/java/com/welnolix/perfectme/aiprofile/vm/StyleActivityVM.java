/*
 * Drives a style picker: a style panel state and a skin panel state are changed in place and
 * re-posted through one state LiveData, while one-shot outcomes go through an events LiveData.
 * Picking a style stores it with a skin as pending and checks login. It then either starts a
 * tagged fetch, whose RequestCallback later commits the pending pair or emits Ready, or, after
 * applyPendingStyle, commits at once. Committing publishes StyleApplied and closes the skin panel,
 * and observeRepo keeps the dot count in step with task-list and delete events.
 */
package com.welnolix.perfectme.aiprofile.vm;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.welnolix.perfectme.ai.AiEvents;
import com.welnolix.perfectme.ai.AiTaskStore;
import com.welnolix.perfectme.ai.aiprofile.AiProfileLogger;
import com.welnolix.perfectme.ai.aiprofile.AiProfileManager;
import com.welnolix.perfectme.ai.aiprofile.ExperienceManager;
import com.welnolix.perfectme.aiprofile.vm.state.StyleEvent;
import com.welnolix.perfectme.aiprofile.vm.state.StyleState;
import com.welnolix.perfectme.bean.ai.prj.AiPrj;
import com.welnolix.perfectme.bean.ai.style.AiSkin;
import com.welnolix.perfectme.bean.ai.style.AiStyle;
import com.welnolix.perfectme.bean.ai.style.AiStyleFunc;
import com.welnolix.perfectme.helper.AiStateChecker;
import com.welnolix.perfectme.mvvm.data.EventLiveData;
import app.util6.ToastUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Iterator;
import java.util.List;

public final class StyleActivityVM extends ViewModel {
    /**
     * Both state objects are reused and re-posted by emitState, so observers receive the same
     * instance with changed fields.
     */
    private final StyleState.StyleInfo styleState = new StyleState.StyleInfo();
    private final StyleState.SkinPanelState skinState = new StyleState.SkinPanelState();
    private final EventLiveData<StyleEvent> events = new EventLiveData<>();
    private final MutableLiveData<StyleState> state = new MutableLiveData<>();
    /**
     * When false, the next runAiRequest commits without fetching and sets it back to true, so the
     * skip lasts for one request only.
     */
    private boolean firstLoad = true;

    private AiStyle pendingStyle;

    private AiSkin pendingSkin;

    // Increased for every request so that callbacks of older requests are ignored.
    int requestTag;

    public final EventLiveData<StyleEvent> getEvents() {
        return this.events;
    }

    public final MutableLiveData<StyleState> getState() {
        return this.state;
    }

    /**
     * Returns the new tag; RequestCallback calls this with false after a result, which also makes
     * any callback holding an older tag stale.
     */
    final int beginLoading(boolean loading) {
        this.requestTag++;
        emitEvent(new StyleEvent.LoadingStarted(loading));
        return this.requestTag;
    }

    /**
     * Styles load synchronously, and a null list from the manager becomes an empty list before the
     * dot count is refreshed.
     */
    public final void loadStyleFuncs() {
                final class FuncCallback extends Lambda implements Function1 {
            FuncCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                invoke((AiStyleFunc) obj);
                return Unit.INSTANCE;
            }

            public final void invoke(AiStyleFunc list) {
                StyleActivityVM.this.styleState.setStyleFunc(list);
                StyleActivityVM.this.updateDotCount();
            }
        }
        List<AiStyle> styles = AiProfileManager.loadAiStyles();
        new FuncCallback().invoke(new AiStyleFunc("", styles == null ? java.util.Collections.emptyList() : styles));
    }

    /**
     * With nothing pending a toast reports an error; otherwise firstLoad is cleared so the request
     * reaches commitPending directly instead of fetching.
     */
    public final void applyPendingStyle() {
        Unit styleDirectly;
        AiStyle aiStyle = this.pendingStyle;
        if (aiStyle != null) {
            this.firstLoad = false;
            applyStyle(aiStyle, this.pendingSkin);
            styleDirectly = Unit.INSTANCE;
        } else {
            styleDirectly = null;
        }
        if (styleDirectly == null) {
            ToastUtil.show(com.welnolix.perfectme.R.string.error);
        }
    }

    /**
     * A default skin applies straight away; with no default, a missing, none or single first skin
     * applies directly too, and only otherwise does the skin panel open with the first skin
     * preselected.
     */
    public final void chooseStyle(AiStyle style) {
        Intrinsics.checkNotNullParameter(style, "style");
        AiSkin defSkin = style.findDefSkin();
        if (defSkin != null) {
            applyStyle(style, defSkin);
            return;
        }
        AiSkin firstSkin = style.findFirstSkin();
        if (firstSkin == null || firstSkin.isNoneSkin() || style.isSingleSkin()) {
            applyStyle(style, firstSkin);
            return;
        }
        this.styleState.setStyle(style);
        emitState(this.styleState);
        updateSkinState(true, style.getSubParams(), firstSkin);
    }

    /**
     * Counts tasks flagged for a dot, e.g. three tasks with two flagged give 2, then posts the
     * style state.
     */
    public final void updateDotCount() {
        Iterator<AiPrj> it = AiTaskStore.INSTANCE.getTasks().iterator();
        int dotCount = 0;
        while (it.hasNext()) {
            if (it.next().getShouldShowDot()) {
                dotCount++;
            }
        }
        this.styleState.setDotCount(dotCount);
        emitState(this.styleState);
    }

    /**
     * List updates and deletions both only trigger a recount; their payloads are ignored.
     */
    public final void observeRepo(LifecycleOwner lifecycleOwner) {
        Intrinsics.checkNotNullParameter(lifecycleOwner, "owner");
        EventLiveData listUpdatedLD = AiEvents.INSTANCE.getTaskList();
                final class ListUpdatedCallback extends Lambda implements Function1 {
            ListUpdatedCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                invoke((List) obj);
                return Unit.INSTANCE;
            }

            public final void invoke(List it) {
                StyleActivityVM.this.updateDotCount();
            }
        }
        Function1 onListUpdated = new ListUpdatedCallback();
        listUpdatedLD.observe(lifecycleOwner, obj -> dispatchStyleChange(onListUpdated, obj));
        EventLiveData itemDeletedLD = AiEvents.INSTANCE.getDeleteEvents();
                final class ItemDeletedCallback extends Lambda implements Function1 {
            ItemDeletedCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                invoke((Long) obj);
                return Unit.INSTANCE;
            }

            public final void invoke(Long it) {
                StyleActivityVM.this.updateDotCount();
            }
        }
        Function1 onItemDeleted = new ItemDeletedCallback();
        itemDeletedLD.observe(lifecycleOwner, obj -> dispatchCounterChange(onItemDeleted, obj));
    }

    /**
     * Back closes an open skin panel first; only when that panel is closed does the whole panel
     * get hidden.
     */
    public final void handleBack() {
        if (this.skinState.isShow()) {
            updateSkinState(false, null, null);
        } else {
            emitHidePanel();
        }
    }

    public final void emitHidePanel() {
        emitEvent(StyleEvent.HidePanel.INSTANCE);
    }

    public final void emitDismiss() {
        emitEvent(StyleEvent.Dismissed.INSTANCE);
    }

    public final void selectSkin(AiSkin skin) {
        Intrinsics.checkNotNullParameter(skin, "skin");
        this.skinState.setSkin(skin);
        emitState(this.skinState);
    }

    /**
     * styleState holds a style only between chooseStyle opening the skin panel and that panel
     * closing, so this reapplies it with the skin chosen there and otherwise does nothing.
     */
    public final void restoreLastStyle() {
        AiStyle aiStyle = this.styleState.getStyle();
        if (aiStyle != null) {
            applyStyle(aiStyle, this.skinState.getSkin());
        }
    }

    /**
     * Runs with whatever style and skin are already pending, and honours firstLoad like any other
     * request.
     */
    public final void reloadAndApply() {
        AiProfileLogger.INSTANCE.logGoogleLoginSuccess();
        runAiRequest();
    }

    /**
     * Hiding first clears the chosen style and posts the style state, so observers see that change
     * before the skin state arrives.
     */
    public final void updateSkinState(boolean show, List<AiSkin> skins, AiSkin skin) {
        if (!show) {
            this.styleState.setStyle(null);
            emitState(this.styleState);
        }
        this.skinState.setShow(show);
        this.skinState.setSkins(skins);
        this.skinState.setSkin(skin);
        emitState(this.skinState);
    }

    private final void emitState(StyleState state) {
        this.state.setValue(state);
    }

    private final boolean isAiAvailable() {
        return AiStateChecker.isLoggedIn();
    }

    private static final void dispatchStyleChange(Function1 callback, Object obj) {
        callback.invoke(obj);
    }

    private static final void dispatchCounterChange(Function1 callback, Object obj) {
        callback.invoke(obj);
    }

    private final void applyStyle(AiStyle style, AiSkin skin) {
        this.pendingStyle = style;
        this.pendingSkin = skin;
        if (isAiAvailable()) {
            runAiRequest();
        } else {
            emitEvent(StyleEvent.NoAiAccess.INSTANCE);
        }
    }

    /**
     * The tag from beginLoading is captured in the callback, so only the latest request's answer
     * is acted on.
     */
    private final void runAiRequest() {
        if (this.firstLoad) {
            int tag = beginLoading(true);
            emitEvent(new StyleEvent.LoadingStarted(true));
            ExperienceManager.INSTANCE.fetchStates(new RequestCallback(tag, this));
        } else {
            commitPending();
            this.firstLoad = true;
        }
    }

    /**
     * Pending values are cleared whether or not anything was published, so a later
     * applyPendingStyle finds nothing and shows the error toast.
     */
    final void commitPending() {
        AiStyle aiStyle = this.pendingStyle;
        if (aiStyle != null) {
            publishResult(aiStyle, this.pendingSkin);
        }
        this.pendingStyle = null;
        this.pendingSkin = null;
    }

    /**
     * A null skin or skin symbol becomes "none" and a null preset becomes "", e.g. a style with no
     * skin publishes (styleSymbol, "none", "") before the skin panel closes.
     */
    private final void publishResult(AiStyle style, AiSkin skin) {
        String styleSymbol = style.getStyleSymbol();
        String skinSymbol = null;
        if (skin != null) {
            skinSymbol = skin.getSkinSymbol();
        }
        if (skinSymbol == null) {
            skinSymbol = "none";
        }
        String presetName = null;
        if (skin != null) {
            presetName = skin.getPresetName();
        }
        if (presetName == null) {
            presetName = "";
        }
        emitEvent(new StyleEvent.StyleApplied(styleSymbol, skinSymbol, presetName));
        updateSkinState(false, null, null);
    }

    /**
     * Package-private so RequestCallback can post Ready.
     */
    void emitEvent(StyleEvent styleEvent) {
        this.events.setValue(styleEvent);
    }
}
