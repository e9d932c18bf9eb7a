/*
 * Shows a draggable floating window, drawn over other apps, with a round "Data" label above a
 * message strip, for browsing debug events. show builds the window from AppContextHolder's
 * application context and keeps the caller's Service for launching the browser. showMessage
 * updates the strip on the view's thread. dismiss removes the window and clears the singleton, so
 * the next getInstance creates a new one. The touch listener shares lastRawX, lastRawY, isDragging
 * and touchDownTime across one gesture, telling a tap from a drag by how long the finger was held
 * before moving.
 */
package app.overlay2;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaren.googleanalysis.debug.activity.EventBrowseActivity;

import app.util7.AppContextHolder;
import res.R;

/**
 * debug event 悬浮窗
 */
public class DebugOverlay {
    /**
     * Set by show and cleared by dismiss; openEventBrowser does nothing while it is null.
     */
    private Service                         service;
    private WindowManager                   windowManager;              // 系统窗体管理器
    private LinearLayout                    container;                  // 整合: [圆形容器] [信息容器]
    private TextView                        labelView;                  // 图标显示
    private WindowManager.LayoutParams      layoutParams;               // 布局参数
    private TextView                        messageView;                // 消息
    private static DebugOverlay             instance;                   // 单例
    /**
     * Last raw pointer position, which moveWindow uses to compute per-event deltas.
     */
    private int                             lastRawX;
    private int                             lastRawY;

    /**
     * Set on each move from the time elapsed since the press; read on release to decide whether to
     * open the browser.
     */
    private boolean                         isDragging;

    private long                            touchDownTime;

    private DebugOverlay() {}

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel. For example, at
     * density 2.75, 70dp gives 192.5 + 0.5, which is 193. Without a context, dp is returned
     * unscaled.
     */
    private static int dpToPx(float dp) {
        Context context = AppContextHolder.appContext;
        if (context == null) {
            return (int) dp;
        }

        // 转换到像素密度
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Synchronized, so concurrent first calls create one instance; dismiss sets it back to null.
     */
    public synchronized static DebugOverlay getInstance() {
        if (instance == null) {
            instance = new DebugOverlay();
        }
        return instance;
    }

    /**
     * A short touch opens the event browser, and a held move drags the window. Returning true
     * consumes the gesture so the move and up events keep arriving.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: {
                    // The press position is the zero reference for the first move delta.
                    lastRawX   = (int) event.getRawX();
                    lastRawY   = (int) event.getRawY();
                    isDragging = false; // 开始新的触摸事件,重置拖动标志
                    // 记录按下时间
                    touchDownTime = System.currentTimeMillis();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    moveWindow(event);

                    // 仅在按下超过 120ms 后才标记为拖动
                    long currentTime = System.currentTimeMillis();
                    // Recomputed on every move, so the last move decides. A move within 120ms of
                    // the press still shifts the window but leaves isDragging false, and the
                    // release then opens the browser.
                    isDragging = (currentTime - touchDownTime) > 120;
                    break;
                }
                case MotionEvent.ACTION_UP: {

                    // 仅当不是拖动, 才打开事件浏览窗体
                    if (!isDragging) {
                        openEventBrowser();
                    }
                    break;
                }
            }
            return true;
        }
    };

    private void openEventBrowser() {
        if (service == null) {
            return;
        }
        Intent intent = new Intent(service, EventBrowseActivity.class);
        // NEW_TASK is needed to start an activity from a Service context rather than from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }

    // 移动整个窗口
    private void moveWindow(MotionEvent event) {
        int viewX  = (int) event.getRawX();
        int viewY  = (int) event.getRawY();
        // Using deltas rather than absolute positions keeps the window's offset from the finger
        // constant.
        int deltaX = viewX - lastRawX;
        int deltaY = viewY - lastRawY;
        lastRawX      = viewX;
        lastRawY      = viewY;
        // With CENTER gravity, x and y are offsets from the screen center.
        layoutParams.x += deltaX;
        layoutParams.y += deltaY;
        windowManager.updateViewLayout(container, layoutParams); // 更新窗体位置
    }

    /**
     * Horizontal padding is twice the vertical: 2dp gives 2dp top and bottom and 4dp left and
     * right, in pixels.
     */
    private void updateMessagePadding(float verticalDp) {
        int verticalPx   = dpToPx(verticalDp);
        int horizontalPx = verticalPx * 2;
        messageView.setPadding(horizontalPx, verticalPx, horizontalPx, verticalPx);
    }

    public void dismiss() {
        // Handles the case where show never ran or returned early.
        if (windowManager != null && container != null) {
            windowManager.removeView(container);
        }

        instance = null;
        service  = null;
    }

    public void showMessage(final String message) {
        if (messageView == null) return;
        // post runs the update on the view's UI thread, so showMessage can be called from any
        // thread.
        messageView.post(new Runnable() {
            @Override
            public void run() {
                messageView.setText(message == null ? "" : message);
                // Null or empty text gets zero padding; otherwise the padding is 2dp vertically.
                updateMessagePadding(TextUtils.isEmpty(message) ? 0f : 2f);
            }
        });
    }

    public void show(Service service) {
        // Without the application context nothing is created, and later showMessage calls return
        // early because messageView stays null.
        if (AppContextHolder.appContext == null) {
            return;
        }
        this.service = service;

        windowManager = (WindowManager) AppContextHolder.appContext.getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);

        container = new LinearLayout(AppContextHolder.appContext);

        layoutParams      = new WindowManager.LayoutParams();
        // From Android O, windows drawn over other apps must use TYPE_APPLICATION_OVERLAY; older
        // versions use TYPE_PHONE.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable, so key input still goes to the app underneath while the overlay receives
        // touches.
        layoutParams.flags   = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 不能获取焦点
        layoutParams.format  = PixelFormat.RGBA_8888;
        layoutParams.width   = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height  = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x       = 0;
        // Example: on a 2000px-tall screen the window starts 800px below center.
        layoutParams.y       = (int) (screenSize.y * 0.4f);
        layoutParams.gravity = Gravity.CENTER;

        container.setGravity(Gravity.CENTER);
        container.setOrientation(LinearLayout.VERTICAL); // 设置垂直

        // The container is attached before its children are added; children added afterwards
        // appear in the window already shown.
        windowManager.addView(container, layoutParams);
        // 圆形图标
        labelView = new TextView(AppContextHolder.appContext);
        labelView.setText("Data");
        labelView.setBackground(AppContextHolder.appContext.getResources().getDrawable(R.drawable.dp_oval_yellow));
        labelView.setTextColor(Color.BLACK);
        labelView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(dpToPx(70), dpToPx(70));
        container.addView(labelView, labelLayoutParams);

        // 消息
        messageView = new TextView(AppContextHolder.appContext);
        messageView.setBackgroundColor(Color.parseColor("#FFEB3B"));
        messageView.setTextColor(Color.BLACK);
        messageView.setGravity(Gravity.CENTER);
        // Caps the message at 60% of screen width so long text wraps.
        messageView.setMaxWidth((int) (screenSize.x * 0.6f));
        LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        container.addView(messageView, messageLayoutParams);
        // The listener is on the container, so touches on either child drag the window or open the
        // browser.
        container.setOnTouchListener(touchListener);
    }


}
