package com.welnolix.perfectme.activity.marker;

/**
 * 标记接口无方法
 */
public interface ActivityTag {
}
