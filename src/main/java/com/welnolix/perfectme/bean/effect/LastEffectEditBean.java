package com.welnolix.perfectme.bean.effect;

/**
 * The edit last made with an effect, kept on the EffectBean (lastEditBean) while the effect is
 * marked lastEdit. Nothing in the app reads its contents yet.
 */
public class LastEffectEditBean {
}
