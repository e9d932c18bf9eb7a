/*
 * Holds a feature's state tags in rank order and answers three questions: whether the feature is
 * pro-gated, whether it is unlocked, and which tag to show. Unlock checks go to an injected
 * ProChecker when one is set, and otherwise to ProManager.isPro().
 */
package com.welnolix.perfectme.bean.funcstate;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.data.ProManager;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 功能状态集
 */
public class FuncStateSet {

    /**
     * The constructor and addState keep this sorted highest rank first. Duplicates are allowed,
     * and clearState removes only the first match.
     */
    private final List<String> stateList;
    @Nullable
    private ProChecker proChecker;

    public FuncStateSet() {
        this.stateList = new LinkedList<>();
    }

    public FuncStateSet(String... states) {
        this.stateList = new LinkedList<>(Arrays.asList(states));
        FuncStateUtil.sortState(stateList);
    }

    public void addState(String state) {
        stateList.add(state);
        FuncStateUtil.sortState(stateList);
    }

    public void clearState(String state) {
        stateList.remove(state);
    }

    public boolean haveState(String state) {
        return stateList.contains(state);
    }

    public boolean isUnlocked() {
        return !funcPro() || checkUnlocked();
    }

    private boolean checkUnlocked() {
        if (proChecker != null) {
            return proChecker.isUnlocked();
        }
        return ProManager.isPro();
    }

    /**
     * 功能是否 PRO (人为限制功能范围)
     */
    public boolean funcPro() {
        return !haveState(FuncState.LIMIT_FREE) && haveState(FuncState.PRO);
    }

    @FuncState
    public String peekUsedFuncState() {
        for (String state : stateList) {
            // && binds before ||. While locked, the first (highest) tag is returned whatever it
            // is; while unlocked, PRO and LIMIT_FREE are skipped. For example, [PRO] gives PRO
            // when locked but FREE when unlocked, and [NEW, PRO] gives NEW either way.
            if (!FuncStateUtil.isFuncPro(state) && !FuncStateUtil.isFuncLimitFree(state) || !checkUnlocked()) {
                return state;
            }
        }
        return FuncState.FREE;
    }

    public void setProChecker(@NonNull ProChecker proChecker) {
        this.proChecker = proChecker;
    }
}
