/*
 * Lazily creates one PriceTestManager, checking again inside a lock on this class so that
 * concurrent first callers receive the same instance.
 */
package com.welnolix.perfectme.manager;

/**
 * 用来获取 Manager 对象
 */
public abstract class ManagerAccessor {

    /**
     * 获取价格测试管理类实例
     */
    public static PriceTestManager getInstance() {
        if (_priceTestManager == null) {
            synchronized (ManagerAccessor.class) {
                if (_priceTestManager == null) {
                    _priceTestManager = new PriceTestManager();
                }
            }
        }
        return _priceTestManager;
    }

    private static PriceTestManager _priceTestManager = null;
}
