package com.welnolix.perfectme.aiprofile.vm;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.welnolix.perfectme.aiprofile.vm.state.StyleEvent;
import com.welnolix.perfectme.aiprofile.vm.state.StyleState;
import com.welnolix.perfectme.bean.ai.AiPrj;
import com.welnolix.perfectme.bean.ai.style.AiSkin;
import com.welnolix.perfectme.bean.ai.style.AiStyle;
import com.welnolix.perfectme.bean.ai.style.AiStyleFunc;
import com.welnolix.perfectme.device.DeviceCapability;
import com.welnolix.perfectme.manager.AiProjectRepository;
import com.welnolix.perfectme.manager.AiRequestHub;
import com.welnolix.perfectme.manager.StyleFuncRepository;
import com.welnolix.perfectme.manager.AiResultActionHelper;
import com.welnolix.perfectme.mvvm.data.EventLiveData;
import app.util6.ToastUtil;

import e.d0.c.l;
import e.m;

import java.util.Iterator;
import java.util.List;

/**
 * View model for the style screen: tracks the chosen style and skin panel, and runs the request
 * that gates applying a style.
 */
@m
public final class StyleActivityVM extends ViewModel {
    private final StyleState.StyleInfo styleState = new StyleState.StyleInfo(null, 0, null, 7, null);
    private final StyleState.SkinPanelState skinState = new StyleState.SkinPanelState(false, null, null, 7, null);
    private final EventLiveData<StyleEvent> events = new EventLiveData<>();
    private final MutableLiveData<StyleState> state = new MutableLiveData<>();
    /**
     * When true the next apply goes through the request; when false the pending style is published
     * directly and the flag is set back to true.
     */
    private boolean firstLoad = true;

    /**
     * Style and skin waiting for the request to finish; both are cleared once committed.
     */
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
     * Bumps requestTag so a callback holding an older tag is dropped, then returns the new tag for
     * the callback to keep.
     */
    final int beginLoading(boolean z) {
        this.requestTag++;
        emitEvent(new StyleEvent.LoadingStarted(z));
        return this.requestTag;
    }

    public final void loadStyleFuncs() {
        @m
        final class FuncCallback extends e.d0.d.m implements l {
            FuncCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                invoke((AiStyleFunc) obj);
                return e.w.a;
            }

            public final void invoke(AiStyleFunc list) {
                StyleActivityVM.this.styleState.setStyleFunc(list);
                StyleActivityVM.this.updateDotCount();
            }
        }
        StyleFuncRepository.requestStyleFunc(new FuncCallback());
    }

    /**
     * Clears firstLoad so the pending style is published without a new request; shows an error
     * toast when nothing is pending.
     */
    public final void applyPendingStyle() {
        e.w styleDirectly;
        AiStyle aiStyle = this.pendingStyle;
        if (aiStyle != null) {
            this.firstLoad = false;
            applyStyle(aiStyle, this.pendingSkin);
            styleDirectly = e.w.a;
        } else {
            styleDirectly = null;
        }
        if (styleDirectly == null) {
            ToastUtil.show(com.welnolix.perfectme.R.string.error);
        }
    }

    /**
     * Applies the default skin at once; with no default, applies the first skin if it is null, the
     * none skin, or the style has one skin, else opens the skin panel.
     */
    public final void chooseStyle(AiStyle style) {
        e.d0.d.l.e(style, "style");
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
     * Counts projects that should show a dot; called on load and on each list update or deletion.
     */
    public final void updateDotCount() {
        Iterator<AiPrj> it = AiProjectRepository.INSTANCE.getProjects().iterator();
        int i2 = 0;
        while (it.hasNext()) {
            if (((AiPrj) it.next()).getShouldShowDot()) {
                i2++;
            }
        }
        this.styleState.setDotCount(i2);
        emitState(this.styleState);
    }

    public final void observeRepo(LifecycleOwner lifecycleOwner) {
        e.d0.d.l.e(lifecycleOwner, "owner");
        AiProjectRepository aiProjectRepository = AiProjectRepository.INSTANCE;
        EventLiveData listUpdatedLD = aiProjectRepository.getListUpdatedEvent();
        @m
        final class ListUpdatedCallback extends e.d0.d.m implements l {
            ListUpdatedCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                invoke((RepoEvent.ListUpdated) obj);
                return e.w.a;
            }

            public final void invoke(RepoEvent.ListUpdated it) {
                StyleActivityVM.this.updateDotCount();
            }
        }
        l onListUpdated = new ListUpdatedCallback();
        listUpdatedLD.observe(lifecycleOwner, obj -> dispatchStyleChange(onListUpdated, obj));
        EventLiveData itemDeletedLD = aiProjectRepository.getItemDeletedEvent();
        @m
        final class ItemDeletedCallback extends e.d0.d.m implements l {
            ItemDeletedCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                invoke((RepoEvent.ItemDeleted) obj);
                return e.w.a;
            }

            public final void invoke(RepoEvent.ItemDeleted it) {
                StyleActivityVM.this.updateDotCount();
            }
        }
        l onItemDeleted = new ItemDeletedCallback();
        itemDeletedLD.observe(lifecycleOwner, obj -> dispatchCounterChange(onItemDeleted, obj));
    }

    /**
     * Back first closes an open skin panel and only hides the whole panel when the skin panel is
     * already closed.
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
        e.d0.d.l.e(skin, "skin");
        this.skinState.setSkin(skin);
        emitState(this.skinState);
    }

    public final void restoreLastStyle() {
        AiStyle aiStyle = this.styleState.getStyle();
        if (aiStyle != null) {
            applyStyle(aiStyle, this.skinState.getSkin());
        }
    }

    public final void reloadAndApply() {
        AiResultActionHelper.INSTANCE.reset();
        runAiRequest();
    }

    /**
     * Closing the panel also drops the chosen style, so restoreLastStyle then finds nothing to
     * apply.
     */
    public final void updateSkinState(boolean z, List<AiSkin> list, AiSkin aiSkin) {
        if (!z) {
            this.styleState.setStyle(null);
            emitState(this.styleState);
        }
        this.skinState.setShow(z);
        this.skinState.setSkins(list);
        this.skinState.setSkin(aiSkin);
        emitState(this.skinState);
    }

    private final void emitState(StyleState state) {
        this.state.setValue(state);
    }

    private final boolean isAiAvailable() {
        return DeviceCapability.isSupported();
    }

    private static final void dispatchStyleChange(l callback, Object obj) {
        callback.invoke(obj);
    }

    private static final void dispatchCounterChange(l callback, Object obj) {
        callback.invoke(obj);
    }

    /**
     * The choice is stored before checking support, so it stays pending when NoAiAccess is sent.
     */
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
     * On the request path LoadingStarted(true) is posted twice, once inside beginLoading and once
     * here.
     */
    private final void runAiRequest() {
        if (this.firstLoad) {
            int iBeginLoading = beginLoading(true);
            emitEvent(new StyleEvent.LoadingStarted(true));
            AiRequestHub.INSTANCE.request(new RequestCallback(iBeginLoading, this));
        } else {
            commitPending();
            this.firstLoad = true;
        }
    }

    final void commitPending() {
        AiStyle aiStyle = this.pendingStyle;
        if (aiStyle != null) {
            publishResult(aiStyle, this.pendingSkin);
        }
        this.pendingStyle = null;
        this.pendingSkin = null;
    }

    /**
     * A missing skin is sent as "none" with an empty preset name; publishing also closes the skin
     * panel.
     */
    private final void publishResult(AiStyle style, AiSkin skin) {
        String strStyleSymbol = style.getStyleSymbol();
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
        emitEvent(new StyleEvent.StyleApplied(strStyleSymbol, skinSymbol, presetName));
        updateSkinState(false, null, null);
    }

    void emitEvent(StyleEvent styleEvent) {
        this.events.setValue(styleEvent);
    }
}
