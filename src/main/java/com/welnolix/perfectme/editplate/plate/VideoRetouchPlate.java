/*
 * Supplies CoreRetouchPlate with the video body and face function lists from FuncProvider.
 * CoreRetouchPlate's constructor calls these methods before this subclass's constructor body runs,
 * and they use only static calls.
 */
package com.welnolix.perfectme.editplate.plate;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.edit.func.FuncItem;
import com.welnolix.perfectme.edit.func.FuncProvider;

import java.util.List;

public class VideoRetouchPlate extends CoreRetouchPlate {
    public VideoRetouchPlate(@NonNull Context context) {
        super(context);
    }

    public VideoRetouchPlate(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoRetouchPlate(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected List<FuncItem> getBodyFunc() {
        // These items take the first positions in the strip, and their count sets where the face
        // tab begins.
        return FuncProvider.videoBodyFuncs();
    }

    @Override
    protected List<FuncItem> getFaceFunc() {
        return FuncProvider.videoFaceFuncs();
    }
}
