/*
 * Contract for drawing a string, styled by a TextEffectLayer, onto a Canvas.
 */
package text.effect;

import android.graphics.Canvas;

import com.welnolix.perfectme.bean.effect.layer.TextEffectLayer;

public interface TextRenderer {

    void draw(Canvas canvas, String text, TextEffectLayer textEffectLayer);
}
