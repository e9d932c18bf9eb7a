/*
 * Sorts its points by p once at construction so getV can feed them to getVByVPList, which clamps
 * outside the end points and gives 0 when there are no points.
 */
package com.welnolix.perfectme.bean.autoreshape;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 由若干[p,v]点构成的分段线性函数，点之间按线性插值取值
 */
public class FuncValueBean {
    private List<VPBean> vpBeans;

    public FuncValueBean(VPBean... params) {
        // Arrays.asList wraps the varargs array, so this sort also reorders an array the caller
        // passed in; the sort is stable, so points with equal p keep their given order.
        this.vpBeans = Arrays.asList(params);
        //p值小的在前
        Collections.sort(vpBeans, new Comparator<VPBean>() {
            @Override
            public int compare(VPBean o1, VPBean o2) {
                return Float.compare(o1.p, o2.p);
            }
        });
    }

    /**
     * Needs the array sorted ascending by p: left ends as the last point below p and right as the
     * first point above it; an exact hit returns that point's v, and a NaN p compares above all
     * points, giving the last v.
     */
    public static float getVByVPList(float p, VPBean... array) {
        VPBean right = null;
        VPBean left = null;
        for (int i = 0; i < array.length; i++) {
            VPBean vpBean = array[i];
            int res = Float.compare(p, vpBean.p);
            //找到右侧的点
            if (res < 0) {
                right = vpBean;
                break;
            }
            //刚好是点
            else if (res == 0) {
                return vpBean.v;
            }
            left = vpBean;
        }
        if (left == null && right == null) {
            //无点，为0
            return 0f;
        } else if (left == null) {
            //在所有点左侧，直接给右边值
            return right.v;
        } else if (right == null) {
            //在所有点右侧，直接给左边值
            return left.v;
        }
        //在中间
        return left.v + (right.v - left.v) * ((p - left.p) / (right.p - left.p));
    }

    public float getV(float p) {
        return getVByVPList(p, this.vpBeans.toArray(new VPBean[0]));
    }

    public static class VPBean {
        public VPBean() {

        }

        public VPBean(float p, float v) {
            this.p = p;
            this.v = v;
        }
        @Override
        public String toString() {
            return "VPBean{" + "p=" + p + ", v=" + v + '}';
        }

        public float p;
        public float v;
    }
}
