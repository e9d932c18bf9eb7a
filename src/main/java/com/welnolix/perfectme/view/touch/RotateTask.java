package com.welnolix.perfectme.view.touch;

/** One step of the search icon's swing on the morph screen: the angle moves on and the view redraws. */
class RotateTask implements Runnable {
    private final MorphTouchView view;

    RotateTask(MorphTouchView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Each run adds ten degrees; the modulo keeps an angle that started in 0..359 within that
        // range.
        view.rotateAngle = (view.rotateAngle + 10) % 360;
        view.invalidate();
    }
}
