/*
 * Pairs one AdjustType with a float value. The only constructor takes both, so both must be
 * supplied up front, and the setters can replace either one later.
 */
package com.welnolix.perfectme.bean;

import com.welnolix.perfectme.edit.AdjustType;

public class EditHistoryBean {
    private AdjustType edit;
    private float value;

    public EditHistoryBean(AdjustType edit, float value) {
        this.edit = edit;
        this.value = value;
    }

    public AdjustType getEdit() {
        return edit;
    }

    public float getValue() {
        return value;
    }

    public void setEdit(AdjustType edit) {
        this.edit = edit;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
