/*
 * Pairs an index into a layer's params with an adjust id.
 */
package com.welnolix.perfectme.bean.effect.layer;

public class VariableParamModel {
    public int paramIndex;
    public String adjustId;
}
