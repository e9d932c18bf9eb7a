/*
 * Gate checked for each makeup group with its tab listener; neither argument is read.
 */
package com.welnolix.perfectme.adapter;

import com.welnolix.perfectme.bean.makeup.MakeupGroup;

public abstract class GroupAccessHelper {

    // Every group is currently allowed.
    public static boolean allow(MakeupGroupTabAdapter.GroupListener listener, MakeupGroup group) {
        return true;
    }
}
