/*
 * Collects a refund application made of a chosen reason, a description, an order number, an
 * amount, an account id, up to three deal screenshots and up to three other images. On start, a
 * background HandlerThread loads earlier data and hands it to the UI thread to fill the views.
 * That data is either a draft read from a JSON file (fromType 0) or a refund passed in the intent
 * (fromType 1). Text edits and picture changes re-run validateForm(false) and store the result as
 * the submit button's selected state, and submitting is only allowed while that state is set.
 * Submitting uploads the deal pictures, then the other pictures, with at most two uploads in
 * flight, and then sends the apply request.
 */
package com.welnolix.perfectme.activity.refund;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.WindowInsetsCompat;

import com.welnolix.perfectme.R;
import com.welnolix.video.activity.BasicsActivity;
import com.prilaren.ad.util.ResultCallback;
import com.prilaren.feedback.http.request.WechatRefundApplyRequest;
import com.prilaren.feedback.http.response.UploadResponse;
import com.prilaren.feedback.http.response.WechatRefundReasonResponse;
import com.prilaren.feedback.refund.model.WechatRefund;
import com.prilaren.feedback.view.RefundImgCardView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import api.ApiClient;
import api.UploadError;
import dialog.ConfirmDialog;
import dialog.LoadingDialog;
import dialog.MessageDialog;
import dialog.ReasonItemView;
import dialog.TipDialog2;
import app.feedback.FeedbackManager;
import app.util2.WindowInsetsHelper;
import com.prilaren.feedback.util.KeyboardWatcher;
import app.util7.AppContextHolder;
import app.util7.ClickThrottle;
import app.util7.DensityUtil;
import app.util6.FileUtils;
import app.util7.JsonUtils;
import app.util7.MediaCopyUtil;
import app.util7.PermissionConstants;
import app.util7.ViewPositionUtil;

public class RefundFormActivity extends BasicsActivity implements View.OnClickListener {
    private final static String[] requiredPermissions = PermissionConstants.requiredStoragePermissions;
    /**
     * Maps the UUID set as each card view's tag to the image's local path, so removing a card can
     * find its entry by tag. Insertion order sets the order of draft saving and of uploading.
     */
    private LinkedHashMap<UUID, String> otherPicPaths = new LinkedHashMap<>();
    private LinkedHashMap<UUID, String> dealPicPaths = new LinkedHashMap<>();
    /**
     * Filled by upload callbacks with the server image URLs in the order the callbacks arrive, and
     * cleared at the start of each upload pass.
     */
    private List<String> otherPicUrls = new ArrayList<>();
    private List<String> dealPicUrls = new ArrayList<>();
    /**
     * Root folder for the draft file, the cached reason list and local copies of uploaded images.
     * It stays null when neither storage directory is available, and callers check it with isEmpty
     * before building paths.
     */
    private String cacheDir;

    /**
     * Stays true until onCreate runs, so runIfAlive drops UI work that arrives before then.
     */
    private boolean destroyed = true;
    /**
     * Allows two uploads at once: the upload loops acquire a permit before starting each file, and
     * every upload callback releases one.
     */
    private final Semaphore uploadPermits = new Semaphore(2);
    /**
     * Edge length in pixels of an other-picture card. It stays 0 until the runnable posted in
     * setupOtherPicSize runs after layout.
     */
    private int otherPicSize;
    private int dealPicSize;
    /**
     * Remembers which add button opened the shared picker (request code 10003), so
     * onActivityResult knows which list receives the picked image.
     */
    private View pendingPickTarget;
    private ValueAnimator panelAnimator;
    private HandlerThread workThread;
    private Handler workHandler;
    /**
     * Set by the first failed or unparsable upload. It stops the loops from starting more uploads,
     * prevents a second error dialog and blocks the next step of the chain. onSubmit resets it.
     */
    private boolean uploadAborted;
    private ViewGroup dialogContainer;
    private LoadingDialog loadingDialog;
    private WechatRefund existingRefund;
    /**
     * The EditText most recently touched. Both the character counter and the keyboard listener
     * compare against it.
     */
    private EditText focusedEditText;
    /**
     * 0 restores and saves a file draft, and 1 shows a refund passed in the intent. Any other
     * value loads nothing and saveDraft writes nothing.
     */
    private int fromType;
    private SharedPreferences prefs;

    private ScrollView scrollView;
    private ImageView backButton;
    private RelativeLayout panelToggleLeft;
    private RelativeLayout panelToggleRight;
    private EditText reasonDetailEdit;
    private TextView reasonCounter;
    private TextView otherPicsCounter;
    private TextView dealPicsCounter;
    private TextView duplicateChargeHint;
    private LinearLayout otherPicsLayout;
    private LinearLayout dealPicsLayout;
    private ImageView otherPicAddButton;
    private ImageView dealPicAddButton;
    private FrameLayout panelContainer;
    private LinearLayout reasonPanel;
    private LinearLayout reasonListLayout;
    private TextView selectedReasonText;
    private TextView reasonEcho;
    private EditText wxOrderNumEdit;
    private EditText wxOrderMoneyEdit;
    private TextView wxOrderMoneyHint;
    private EditText wxIdEdit;
    private LinearLayout reasonSelectRow;
    private TextView submitButton;
    private TextView reasonError;
    private TextView reasonDetailError;
    private TextView wxOrderNumError;
    private TextView wxOrderMoneyError;
    private TextView dealPicsError;
    private TextView wxIdError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_form);
        // Cleared before init so that the runIfAlive calls made while loading are not dropped.
        destroyed = false;
        workThread = new HandlerThread("RefundForm");
        workThread.start();
        // loadData posts to this handler, so it must exist before init runs.
        workHandler = new Handler(workThread.getLooper());
        init();
    }

    private void init() {
        // cacheDir must be set before setupViews, because loadReasons builds the reason cache path
        // from it. The views must exist before loadData's runnable fills them.
        initCacheDir();
        setupViews();
        bindListeners();
        loadData();
    }

    // ===================== data & business ====================
    private void initCacheDir() {
        File externalDir = null;
        String state = Environment.getExternalStorageState();
        // Prefers the app's external files directory when storage is mounted, and otherwise falls
        // back to internal storage.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            externalDir = AppContextHolder.appContext.getExternalFilesDir("");
        }
        if (externalDir == null) {
            externalDir = AppContextHolder.appContext.getFilesDir();
        }
        if (externalDir != null) {
            cacheDir = externalDir.getAbsolutePath();
        }
    }

    private void loadData() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the work thread, so the file read below stays off the UI thread.
                fromType = getIntent().getIntExtra("FROM_TYPE", 0);
                if (fromType == 0) {
                    prefs = getSharedPreferences("SP_NAME", MODE_PRIVATE);
                    boolean history = prefs.getBoolean("REFUND_HISTORY", false);
                    // The flag is written by saveDraft and cleared after a successful submit, so a
                    // draft is only read when one was saved since the last submit.
                    if (history && !TextUtils.isEmpty(cacheDir)) {
                        try {
                            String json = FileUtils.readText(cacheDir + "/adrefund/wxrefund.json");
                            // A read or parse failure leaves existingRefund null, and
                            // fillFromExisting then changes nothing.
                            existingRefund = (WechatRefund) JsonUtils.fromJson(json, WechatRefund.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (fromType == 1) {
                    existingRefund = (WechatRefund) getIntent().getSerializableExtra("WX_REFUND");
                }
                // The views may only be touched on the UI thread. The hop is skipped if the
                // activity is already finishing.
                runIfAlive(new Runnable() {
                    @Override
                    public void run() {
                        fillFromExisting();
                    }
                });
            }
        });
    }

    private void saveDraft() {
        if (!TextUtils.isEmpty(cacheDir)) {
            // Only file drafts are saved. A refund opened from the intent (fromType 1) is never
            // written back.
            if (fromType == 0) {
                WechatRefund refund = new WechatRefund();
                refund.refundReason = selectedReasonText.getText().toString();
                refund.refundReasonDetail = reasonDetailEdit.getText().toString();
                for (Map.Entry<UUID, String> entry : otherPicPaths.entrySet()) {
                    // Stores local file paths rather than upload URLs, so a restored draft reloads
                    // the pictures from disk.
                    refund.otherPics.add(entry.getValue());
                }
                refund.wxorderNum = wxOrderNumEdit.getText().toString();
                try {
                    refund.wxorderMoney = Float.valueOf(wxOrderMoneyEdit.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unparsable text such as an empty field is stored as 0, which
                    // fillFromExisting turns back into an empty field.
                    refund.wxorderMoney = 0f;
                }
                for (Map.Entry<UUID, String> entry : dealPicPaths.entrySet()) {
                    refund.dealPics.add(entry.getValue());
                }
                refund.wxid = wxIdEdit.getText().toString();
                try {
                    String json = JsonUtils.toJson(refund);
                    FileUtils.writeText(json, cacheDir + "/adrefund/wxrefund.json");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (prefs == null) {
                    prefs = getSharedPreferences("SP_NAME", MODE_PRIVATE);
                }
                SharedPreferences.Editor editor = prefs.edit();
                // Tells the next loadData that a draft file exists to be read.
                editor.putBoolean("REFUND_HISTORY", true);
                editor.apply();
            }
        }
    }

    private void fillFromExisting() {
        if (existingRefund != null) {
            selectedReasonText.setText(existingRefund.refundReason);
            reasonEcho.setText(existingRefund.refundReason);
            reasonDetailEdit.setText(existingRefund.refundReasonDetail);
            reasonCounter.setText(getString(R.string.char_count, reasonDetailEdit.getText().length()));

            // Posted to the same view after setupOtherPicSize's size runnable, so it runs later
            // and the cards get the computed size instead of 0.
            otherPicsLayout.post(new Runnable() {
                @Override
                public void run() {
                    for (String otherPic : existingRefund.otherPics) {
                        if (fromType == 0) {
                            addOtherPic(otherPic);
                        } else {
                            // For fromType 1 the stored entries are server URLs. toRemoteUrl maps
                            // each one to the local copy that the upload callbacks saved under the
                            // same file name.
                            addOtherPic(toRemoteUrl(otherPic));
                        }
                    }
                }
            });
            dealPicsLayout.post(new Runnable() {
                @Override
                public void run() {
                    for (String dealPic : existingRefund.dealPics) {
                        if (fromType == 0) {
                            addDealPic(dealPic);
                        } else {
                            addDealPic(toRemoteUrl(dealPic));
                        }
                    }
                }
            });
            wxOrderNumEdit.setText(existingRefund.wxorderNum);
            // An amount of 0 means none was entered, so the field is left empty rather than
            // showing "0.0".
            String orderMoney = existingRefund.wxorderMoney == 0 ? "" : String.valueOf(existingRefund.wxorderMoney);
            wxOrderMoneyEdit.setText(orderMoney);
            wxOrderMoneyHint.setVisibility(TextUtils.isEmpty(orderMoney) ? View.GONE : View.VISIBLE);
            wxIdEdit.setText(existingRefund.wxid);
            // Recomputes the submit button state silently, because setting text on the edits
            // changes the form.
            submitButton.setSelected(validateForm(false));
        }
    }

    /**
     * Returns whether every required field passes. With showErrors false it only hides the error
     * labels of valid fields and leaves existing errors as they are. With true it also shows each
     * failing label and scrolls to the first failure, which hasFirstError tracks. Other pictures
     * are not checked.
     */
    private boolean validateForm(boolean showErrors) {
        boolean valid = true;
        boolean hasFirstError = false;

        // 退款原因
        if (TextUtils.isEmpty(selectedReasonText.getText().toString())) {
            valid = false;
            if (showErrors) {
                reasonError.setVisibility(View.VISIBLE);
                scrollToView(reasonError);
                hasFirstError = true;
            }
        } else {
            reasonError.setVisibility(View.GONE);
        }

        // 退款描述
        String reasonDetail = reasonDetailEdit.getText().toString().trim();
        // The trimmed text needs at least 10 characters. For example, "  too short " trims to 9
        // characters and gets the too-short message, while blank text gets the invalid message.
        if (TextUtils.isEmpty(reasonDetail) || reasonDetail.length() < 10) {
            valid = false;
            if (showErrors) {
                if (TextUtils.isEmpty(reasonDetail)) {
                    reasonDetailError.setVisibility(View.VISIBLE);
                    reasonDetailError.setText(getText(R.string.refund_reason_detail_invalid));
                } else {
                    reasonDetailError.setVisibility(View.VISIBLE);
                    reasonDetailError.setText(getString(R.string.refund_reason_detail_too_short));
                }
                if (!hasFirstError) {
                    scrollToView(reasonDetailError);
                    hasFirstError = true;
                }
            }
        } else {
            reasonDetailError.setVisibility(View.GONE);
        }

        // 微信支付单号
        String wxOrderNum = wxOrderNumEdit.getText().toString().trim();
        if (TextUtils.isEmpty(wxOrderNum)) {
            valid = false;
            if (showErrors) {
                wxOrderNumError.setVisibility(View.VISIBLE);
                if (!hasFirstError) {
                    scrollToView(wxOrderNumError);
                    hasFirstError = true;
                }
            }
        } else {
            wxOrderNumError.setVisibility(View.GONE);
        }

        // 退款金额
        String orderMoney = wxOrderMoneyEdit.getText().toString();
        float orderMoneyFloat = 0f;
        if (TextUtils.isEmpty(orderMoney)) {
            valid = false;
            if (showErrors) {
                wxOrderMoneyError.setVisibility(View.VISIBLE);
                if (!hasFirstError) {
                    scrollToView(wxOrderMoneyError);
                    hasFirstError = true;
                }
            }
        } else {
            try {
                // A parse failure leaves the value at 0, so it fails the positive check below. For
                // example, "0.00" and "." are rejected and "12.5" passes.
                orderMoneyFloat = Float.parseFloat(orderMoney);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (orderMoneyFloat <= 0) {
                valid = false;
                if (showErrors) {
                    wxOrderMoneyError.setVisibility(View.VISIBLE);
                    if (!hasFirstError) {
                        scrollToView(wxOrderMoneyError);
                        hasFirstError = true;
                    }
                }
            } else {
                wxOrderMoneyError.setVisibility(View.GONE);
            }
        }

        // 交易截图
        if (dealPicPaths.size() <= 0) {
            valid = false;
            if (showErrors) {
                dealPicsError.setVisibility(View.VISIBLE);
                if (!hasFirstError) {
                    // Scrolls to the submit button, not to the error label, for this field.
                    scrollToView(submitButton);
                    hasFirstError = true;
                }
            }
        } else {
            dealPicsError.setVisibility(View.GONE);
        }

        // 微信号
        if (TextUtils.isEmpty(wxIdEdit.getText().toString().trim())) {
            valid = false;
            if (showErrors) {
                wxIdError.setVisibility(View.VISIBLE);
                if (!hasFirstError) {
                    scrollToView(wxIdError);
                    hasFirstError = true;
                }
            }
        } else {
            wxIdError.setVisibility(View.GONE);
        }
        return valid;
    }

    private void hideKeyboard() {
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (mInputMethodManager != null) {
            // Uses the scroll view's window token, which belongs to the same window as any focused
            // edit.
            mInputMethodManager.hideSoftInputFromWindow(scrollView.getWindowToken(), 0);
        }
    }

    // ===================== common helpers =====================

    private void scrollToView(View targetView) {
        // Takes the horizontal centre of the target's top edge and converts it into the scroll
        // content's coordinates, then scrolls there so the target's top lines up with the viewport
        // top.
        PointF pointF = new PointF(targetView.getWidth() / 2f, 0);
        ViewPositionUtil.convertPointFromView(pointF, targetView, scrollView.getChildAt(0));
        scrollView.scrollTo((int) pointF.x, (int) pointF.y);
    }

    private WechatRefundReasonResponse defaultReasons() {
        // Shown at once, before the remote list arrives, and kept if neither the fetch nor the
        // cached file gives a non-empty list. The first entry's text is the same string
        // onReasonSelected compares against to show the duplicate-charge hint.
        WechatRefundReasonResponse data = new WechatRefundReasonResponse();
        data.reasons = Arrays.asList(
                new WechatRefundReasonResponse.WechatRefundReasonConfig("\u91cd\u590d\u6263\u6b3e"),
                new WechatRefundReasonResponse.WechatRefundReasonConfig("\u4ed8\u6b3e\u540e\u672a\u80fd\u6210\u529f\u89e3\u9501VIP\u8d44\u6e90"),
                new WechatRefundReasonResponse.WechatRefundReasonConfig("\u5bf9\u5546\u54c1\u6216\u670d\u52a1\u4e0d\u6ee1\u610f"),
                new WechatRefundReasonResponse.WechatRefundReasonConfig("\u5b58\u5728\u5e94\u7528BUG"),
                new WechatRefundReasonResponse.WechatRefundReasonConfig("\u5176\u4ed6\u539f\u56e0"));
        return data;
    }

    private void requestImagePick(int requestCode) {
        // The first callback shows the no-permission toast. The second forwards the request code
        // so the picker opens for the right list.
        checkReadPermission(
                () -> Toast.makeText(RefundFormActivity.this, R.string.no_permision, Toast.LENGTH_SHORT).show(),
                () -> onPermissionResult(requestCode));
    }

    private void onPermissionResult(int requestCode) {
        // 10001 means other pictures and 10002 means deal pictures. Any other code opens nothing.
        if (requestCode == 10001) {
            startImagePicker(otherPicAddButton);
        } else if (requestCode == 10002) {
            startImagePicker(dealPicAddButton);
        }
    }

    private void startImagePicker(View target) {
        // Both lists share request code 10003, so this field is the only thing that tells the
        // results apart.
        pendingPickTarget = target;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 10003);
    }

    /**
     * Keeps only the last path segment and puts it under cacheDir's adrefund/img folder. For
     * example, "a/b/shot.png" becomes cacheDir + "/adrefund/img/shot.png". It returns an empty
     * string when there is no cacheDir or the input is null.
     */
    private String toRemoteUrl(String localPath) {
        if (TextUtils.isEmpty(cacheDir) || localPath == null) {
            return "";
        }
        String[] split = localPath.split("/");
        // A string made only of slashes splits into an empty array, so this check keeps the index
        // below valid.
        if (split.length <= 0) {
            return "";
        }
        String picName = split[split.length - 1];
        return cacheDir + "/adrefund/img/" + picName;
    }

    /**
     * Second upload stage, started by the last successful deal-picture callback. With no other
     * pictures it goes straight to the apply request.
     */
    private void uploadOtherPics() {
        if (otherPicPaths.size() == 0) {
            submitApply();
            return;
        }
        otherPicUrls.clear();
        // A one-element array lets the anonymous callbacks increment a shared count that a
        // captured local variable could not hold.
        int[] finished = new int[1];
        for (Map.Entry<UUID, String> entry : otherPicPaths.entrySet()) {
            try {
                // Blocks while two uploads are in flight. For example, with three pictures the
                // third waits until the first callback releases a permit.
                uploadPermits.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // After a failure the permit just taken is handed back and no further files are sent.
            if (uploadAborted) {
                uploadPermits.release();
                return;
            }
            final String path = entry.getValue();
            String compressImage = FeedbackManager.compressImage(this, path);
            FeedbackManager.getInstance().uploadFile(new File(compressImage), new FeedbackManager.UploadCallback() {
                @Override
                public void onSuccess(UploadResponse body) {
                    finished[0]++;
                    if (body != null) {
                        otherPicUrls.add(body.imgUrl);
                        // Saves the compressed file under the name of the returned URL, so
                        // toRemoteUrl can find it later when the refund is shown with fromType 1.
                        FileUtils.copyFile(compressImage, toRemoteUrl(body.imgUrl));
                    } else if (!uploadAborted) {
                        uploadAborted = true;
                        showUploadError(UploadError.ResponseParseError);
                    }
                    uploadPermits.release();
                    // Only the callback that completes the last file, with nothing aborted, moves
                    // on to submitting.
                    if (finished[0] == otherPicPaths.size() && !uploadAborted) {
                        submitApply();
                    }

                }

                @Override
                public void onFailure(UploadError error) {
                    finished[0]++;
                    // Only the first failure shows a dialog. Later failures just count and release
                    // their permit.
                    if (!uploadAborted) {
                        uploadAborted = true;
                        showUploadError(error);
                    }
                    uploadPermits.release();
                }
            });
        }
    }

    private void submitApply() {
        WechatRefundApplyRequest request = buildApplyRequest();
        FeedbackManager.getInstance().applyRefund(request, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String body) {
                // Clears the FeedbackManager cache before the UI is updated.
                FeedbackManager.clearCache(RefundFormActivity.this);
                runIfAlive(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        if (prefs == null) {
                            prefs = getSharedPreferences("SP_NAME", MODE_PRIVATE);
                        }
                        SharedPreferences.Editor editor = prefs.edit();
                        // Sets the flag that marks a submitted refund and clears REFUND_HISTORY,
                        // so the next open of this form does not restore the submitted draft.
                        editor.putBoolean("SHOW_REFUND_ENTRY", true);
                        editor.putBoolean("REFUND_HISTORY", false);
                        editor.apply();
                        MessageDialog messageDialog = new MessageDialog(RefundFormActivity.this, dialogContainer);
                        messageDialog.show(getString(R.string.upload_success), getString(R.string.ok), new MessageDialog.MessageDialogListener() {
                            @Override
                            public void onConfirm() {
                                // Runs only when the user confirms the success dialog: it reports
                                // RESULT_OK, opens RefundProcessActivity and closes this form.
                                setResult(RESULT_OK);
                                Intent intent = new Intent(RefundFormActivity.this, RefundProcessActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(UploadError error, String body) {
                runIfAlive(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        MessageDialog messageDialog = new MessageDialog(RefundFormActivity.this, dialogContainer);
                        // Network and parameter errors get their own messages, and every other
                        // error uses the generic upload-failed text.
                        if (error == UploadError.NetwordError) {
                            messageDialog.show(getString(R.string.api_error), getString(R.string.ok), null);
                        } else if (error == UploadError.ParameterConstructError) {
                            messageDialog.show(getString(R.string.parameter_error), getString(R.string.ok), null);
                        } else {
                            messageDialog.show(getString(R.string.upload_failed), getString(R.string.ok), null);
                        }
                    }
                });
            }
        });
    }

    private WechatRefundApplyRequest buildApplyRequest() {
        WechatRefundApplyRequest request = new WechatRefundApplyRequest();
        request.refundReason = selectedReasonText.getText().toString();
        request.refundReasonDetail = reasonDetailEdit.getText().toString();
        request.wxorderNum = wxOrderNumEdit.getText().toString();
        // Relies on validateForm having accepted the amount as a number greater than 0 before the
        // submit button was selected.
        request.wxorderMoney = Float.parseFloat(wxOrderMoneyEdit.getText().toString().trim());
        // Uses the server URLs collected during the upload passes, not the local paths.
        request.dealPics.addAll(dealPicUrls);
        request.otherPics.addAll(otherPicUrls);
        request.wxid = wxIdEdit.getText().toString();
        return request;
    }

    /**
     * First upload stage. validateForm requires at least one deal picture before a submit can
     * reach this point.
     */
    private void uploadDealPics() {
        int[] finished = new int[1];
        dealPicUrls.clear();
        for (Map.Entry<UUID, String> entry : dealPicPaths.entrySet()) {
            try {
                uploadPermits.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (uploadAborted) {
                uploadPermits.release();
                return;
            }
            final String path = entry.getValue();
            String compressImage = FeedbackManager.compressImage(this, path);
            FeedbackManager.getInstance().uploadFile(new File(compressImage), new FeedbackManager.UploadCallback() {
                @Override
                public void onSuccess(UploadResponse body) {
                    finished[0]++;
                    if (body != null) {
                        dealPicUrls.add(body.imgUrl);
                        FileUtils.copyFile(compressImage, toRemoteUrl(body.imgUrl));
                    } else if (!uploadAborted) {
                        uploadAborted = true;
                        showUploadError(UploadError.ResponseParseError);
                    }
                    uploadPermits.release();
                    // When the last deal picture succeeds with nothing aborted, the chain
                    // continues with the other pictures, on the callback's thread.
                    if (finished[0] == dealPicPaths.size() && !uploadAborted) {
                        uploadOtherPics();
                    }
                }

                @Override
                public void onFailure(UploadError error) {
                    finished[0]++;
                    if (!uploadAborted) {
                        uploadAborted = true;
                        showUploadError(error);
                    }
                    uploadPermits.release();
                }
            });
        }
    }

    private void showUploadError(UploadError error) {
        // Clears the compression output folder before the message is shown.
        FeedbackManager.clearCompressDir(this);
        runIfAlive(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                MessageDialog messageDialog = new MessageDialog(RefundFormActivity.this, dialogContainer);
                // A null upload response shows the parse-error text, and every other error shows
                // the upload-error text.
                messageDialog.show(getString(error == UploadError.ResponseParseError ? R.string.refund_img_parse_error : R.string.refund_img_upload_error), getString(R.string.ok), null);
            }
        });
    }

    private boolean isUploading() {
        // True while the shared loading dialog is in its loading state, which lasts from submit
        // until a result dialog is shown.
        return loadingDialog != null && loadingDialog.isLoading();
    }

    private void runIfAlive(Runnable task) {
        // Drops the task when the activity is gone or closing. Otherwise runOnUiThread runs it at
        // once on the UI thread or posts it from any other thread.
        if (isDestroyedOrFinishing()) {
            return;
        }
        runOnUiThread(task);
    }

    private void saveAndFinish() {
        saveDraft();
        finish();
    }

    private void onSubmit() {
        // Tapping an unselected button, or tapping during an upload, only reveals the field
        // errors.
        if (!submitButton.isSelected() || isUploading()) {
            validateForm(true);
            return;
        }
        showLoading();
        // Cleared before the new pass so that an earlier failure does not stop this attempt.
        uploadAborted = false;
        // deal pictures upload first, then other pictures, then the apply request
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadDealPics();
            }
        }).start();
    }

    private void showReasons(final WechatRefundReasonResponse config) {
        // Wrapped in runIfAlive so the network callback in loadReasons can call it from any
        // thread.
        runIfAlive(new Runnable() {
            @Override
            public void run() {
                reasonListLayout.removeAllViews();
                for (int i = 0; i < config.reasons.size(); i++) {
                    WechatRefundReasonResponse.WechatRefundReasonConfig item = config.reasons.get(i);
                    // Entries without text are skipped. The last-item flag still refers to the
                    // final index even if that entry is skipped.
                    if (TextUtils.isEmpty(item.shortText)) {
                        continue;
                    }
                    ReasonItemView reasonItemView = new ReasonItemView(RefundFormActivity.this, reasonListLayout);
                    reasonItemView.bind(item.shortText, i == config.reasons.size() - 1, new ResultCallback() {
                        public void select(String option) {
                            onReasonSelected(option);
                        }

                        @Override
                        public void onResult(Object value) {
                            select((String) value);
                        }
                    });
                }
            }
        });

    }

    private void loadReasons() {
        showReasons(defaultReasons());
        // The fetched list replaces the defaults and is written to reason.json. An empty or null
        // result falls back to that file when it parses into a non-empty list.
        FeedbackManager.getInstance().fetchRefundReasons(new ResultCallback() {
            public void handleReasons(WechatRefundReasonResponse result) {
                if (result != null && result.reasons != null && !result.reasons.isEmpty()) {
                    String json = null;
                    try {
                        json = JsonUtils.toJson(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (json != null) {
                        FileUtils.writeText(json, cacheDir + "/reason.json");
                    }
                    showReasons(result);
                } else {
                    File file = new File(cacheDir + "/reason.json");
                    if (file.exists()) {
                        String json = FileUtils.readText(file.getAbsolutePath());
                        WechatRefundReasonResponse config = null;
                        try {
                            config = (WechatRefundReasonResponse) JsonUtils.fromJson(json, WechatRefundReasonResponse.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (config != null && config.reasons != null && !config.reasons.isEmpty()) {
                            showReasons(config);
                        }
                    }
                }
            }

            @Override
            public void onResult(Object value) {
                handleReasons((WechatRefundReasonResponse) value);
            }
        });
    }

    // ===================== views =====================
    private void setupViews() {
        // Reasons load before the pictures are sized. The two size methods post their measuring so
        // that it runs after the first layout.
        findViews();
        applyInsets();
        loadReasons();
        resetReasonCounter();
        setupOtherPicSize();
        setupDealPicSize();
    }

    private void findViews() {
        dialogContainer = findViewById(R.id.iv_dialog_parent);
        scrollView = findViewById(R.id.scroll_view);
        backButton = findViewById(R.id.iv_back);
        panelToggleLeft = findViewById(R.id.rl_toggle_panel_1);
        panelToggleRight = findViewById(R.id.rl_toggle_panel_2);
        reasonDetailEdit = findViewById(R.id.et_reason_detail);
        reasonCounter = findViewById(R.id.tv_reason_word_count);
        otherPicsCounter = findViewById(R.id.tv_other_pics_count);
        dealPicsCounter = findViewById(R.id.tv_deal_pics_count);
        duplicateChargeHint = findViewById(R.id.tv_pay_repeat);
        otherPicsLayout = findViewById(R.id.ll_other_pics);
        dealPicsLayout = findViewById(R.id.ll_deal_pics);
        otherPicAddButton = findViewById(R.id.iv_other_pic_add);
        dealPicAddButton = findViewById(R.id.iv_deal_pic_add);
        panelContainer = findViewById(R.id.panel_content);
        reasonPanel = findViewById(R.id.panel_reason_bottom);
        reasonListLayout = findViewById(R.id.reason_items_container);
        selectedReasonText = findViewById(R.id.tv_selected_reason);
        reasonEcho = findViewById(R.id.tv_reason_echo);
        wxOrderNumEdit = findViewById(R.id.et_wxorder_num);
        wxOrderMoneyEdit = findViewById(R.id.et_wxorder_money);
        wxOrderMoneyHint = findViewById(R.id.tv_wxorder_money_hint);
        wxIdEdit = findViewById(R.id.et_wxid);
        reasonSelectRow = findViewById(R.id.ll_reason_select);
        reasonError = findViewById(R.id.tv_reason_error);
        reasonDetailError = findViewById(R.id.tv_reason_detail_error);
        wxOrderNumError = findViewById(R.id.tv_wxorder_num_error);
        wxOrderMoneyError = findViewById(R.id.tv_wxorder_money_error);
        dealPicsError = findViewById(R.id.tv_deal_pics_error);
        wxIdError = findViewById(R.id.tv_wxid_error);
        submitButton = findViewById(R.id.tv_submit);
    }

    private void applyInsets() {
        // Status bar and cutout insets go to the back button's margin, and navigation bar and
        // cutout insets go to the scroll view's padding.
        int statusBarInsets = WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.displayCutout();
        int bottomInsets = WindowInsetsCompat.Type.navigationBars() | WindowInsetsCompat.Type.displayCutout();
        WindowInsetsHelper.applyMarginInsets(backButton, statusBarInsets, false, true, false, false, false, false);
        WindowInsetsHelper.applyPaddingInsets(scrollView, bottomInsets, false, false, false, true, true, false);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        panelToggleLeft.setOnClickListener(this);
        panelToggleRight.setOnClickListener(this);
        panelContainer.setOnClickListener(this);
        otherPicAddButton.setOnClickListener(this);
        dealPicAddButton.setOnClickListener(this);
        reasonSelectRow.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Every text field records itself as focusedEditText on touch, which the counter and
        // keyboard logic depend on.
        reasonDetailEdit.setOnTouchListener(focusTrackingListener);
        wxOrderNumEdit.setOnTouchListener(focusTrackingListener);
        wxOrderMoneyEdit.setOnTouchListener(focusTrackingListener);
        wxIdEdit.setOnTouchListener(focusTrackingListener);

        reasonDetailEdit.addTextChangedListener(counterWatcher);
        wxOrderNumEdit.addTextChangedListener(counterWatcher);
        // The amount field uses the decimal watcher instead of counterWatcher. It allows 8
        // characters and 2 decimals, and it also revalidates.
        wxOrderMoneyEdit.addTextChangedListener(new DecimalInputWatcher(wxOrderMoneyEdit, 8, 2));
        wxIdEdit.addTextChangedListener(counterWatcher);
        new KeyboardWatcher(getWindow().getDecorView(), new KeyboardWatcher.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                // The amount hint appears when the keyboard opens for the amount field, and it is
                // hidden again on close only if the amount is still empty.
                if (focusedEditText == wxOrderMoneyEdit) {
                    wxOrderMoneyHint.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onKeyboardHidden() {
                if (TextUtils.isEmpty(wxOrderMoneyEdit.getText().toString().trim())) {
                    wxOrderMoneyHint.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setupOtherPicSize() {
        otherPicsLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = otherPicsLayout.getWidth();
                int labelWidth = otherPicsCounter.getWidth();
                // Splits what is left of the row, after the counter label and 52dp of spacing,
                // into three equal squares. For example, a 1000px row with a 100px label at 3x
                // density (52dp = 156px) gives (1000 - 100 - 156) / 3 = 248px.
                otherPicSize = (width - labelWidth - DensityUtil.dp(52.0f)) / 3;
                ViewGroup.LayoutParams params = otherPicAddButton.getLayoutParams();
                params.width = otherPicSize;
                params.height = otherPicSize;
                otherPicAddButton.setLayoutParams(params);
            }
        });
        // The counter shows 0 before any picture is added. It is set outside the posted runnable,
        // so it updates at once.
        otherPicsCounter.setText(getString(R.string.pic_count_format, 0));
    }

    private void setupDealPicSize() {
        dealPicsLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = dealPicsLayout.getWidth();
                int labelWidth = dealPicsCounter.getWidth();
                dealPicSize = (width - labelWidth - DensityUtil.dp(52.0f)) / 3;
                ViewGroup.LayoutParams params = dealPicAddButton.getLayoutParams();
                params.width = dealPicSize;
                params.height = dealPicSize;
                dealPicAddButton.setLayoutParams(params);
            }
        });
        dealPicsCounter.setText(getString(R.string.pic_count_format, 0));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                switch (requestCode) {
                    case 10003:
                        if (data.getData() != null) {
                            // Copying the picked content may be slow, so it runs on a worker
                            // thread while the loading dialog is shown.
                            showLoading();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Each pick gets a file name made from the current time in
                                    // milliseconds, with a .png extension, in the media folder.
                                    final String dstPath = FeedbackManager.getMediaDir(RefundFormActivity.this)
                                            + "/" + System.currentTimeMillis() + ".png";
                                    MediaCopyUtil.copyUriIfAbsent(RefundFormActivity.this,
                                            data.getData().toString(), dstPath);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissLoading();
                                            // Compared against the button saved in
                                            // startImagePicker, so the copied file joins the list
                                            // that started the pick.
                                            if (pendingPickTarget == otherPicAddButton) {
                                                addOtherPic(dstPath);
                                            } else if (pendingPickTarget == dealPicAddButton) {
                                                addDealPic(dstPath);
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                        break;
                }
            }
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.setLoading(false);
        }
    }

    private void addDealPic(String imgPath) {
        // Subtracting three removes the layout's other children from the count. Only positions 0
        // to 2 are accepted, which caps the list at three cards, and further adds are ignored.
        int index = dealPicsLayout.getChildCount() - 3;
        if (index >= 0 && index <= 2) {
            View cardView = createDealPicView(imgPath, index);
            // A random UUID tag links the card to its map entry, so confirmRemoveDealPic can
            // remove the path by reading the tag.
            cardView.setTag(UUID.randomUUID());
            dealPicPaths.put((UUID) cardView.getTag(), imgPath);
            // Adding a deal picture can make the form valid, so the button state is recomputed.
            submitButton.setSelected(validateForm(false));
        }
    }

    private void addOtherPic(String imgPath) {
        int index = otherPicsLayout.getChildCount() - 3;
        if (index >= 0 && index <= 2) {
            View cardView = createOtherPicView(imgPath, index);
            cardView.setTag(UUID.randomUUID());
            // Other pictures are not required by validateForm, but the recheck keeps the button
            // state consistent with the rest of the form.
            otherPicPaths.put((UUID) cardView.getTag(), imgPath);
            submitButton.setSelected(validateForm(false));
        }
    }

    private View createDealPicView(String imgPath, int index) {
        RefundImgCardView cardView = new RefundImgCardView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dealPicSize, dealPicSize);
        layoutParams.rightMargin = DensityUtil.dp(10.0f);
        cardView.setLayoutParams(layoutParams);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRemoveDealPic(v);
            }
        });
        // Inserting at the index keeps the cards in the order they were added.
        dealPicsLayout.addView(cardView, index);
        cardView.setImgPath(imgPath);
        // The counter equals index + 1, and at three cards the add button is hidden until a card
        // is removed.
        int count = index + 1;
        dealPicsCounter.setText(getString(R.string.pic_count_format, count));
        if (count == 3) {
            dealPicAddButton.setVisibility(View.GONE);
        }
        return cardView;
    }

    private View createOtherPicView(String imgPath, int index) {
        RefundImgCardView cardView = new RefundImgCardView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(otherPicSize, otherPicSize);
        layoutParams.rightMargin = DensityUtil.dp(10.0f);
        cardView.setLayoutParams(layoutParams);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRemoveOtherPic(v);
            }
        });
        otherPicsLayout.addView(cardView, index);
        cardView.setImgPath(imgPath);
        int count = index + 1;
        otherPicsCounter.setText(getString(R.string.pic_count_format, count));
        if (count == 3) {
            otherPicAddButton.setVisibility(View.GONE);
        }
        return cardView;
    }

    private boolean isTouchOutsideEditText(View view, MotionEvent touchEvent) {
        // A null or non-EditText focus returns false, so dispatchTouchEvent never calls clearFocus
        // on a null view.
        if (view instanceof EditText) {
            int[] coord = {0, 0};
            EditText editText = (EditText) view;
            editText.getLocationInWindow(coord);
            int left = coord[0];
            int top = coord[1];
            int bottom = top + editText.getHeight();
            int right = left + editText.getWidth();
            // Event coordinates from dispatchTouchEvent are window-relative, matching
            // getLocationInWindow. The comparisons are strict, so a touch exactly on the edge
            // counts as outside.
            return !(touchEvent.getX() > left && touchEvent.getX() < right &&
                    touchEvent.getY() > top && touchEvent.getY() < bottom);
        }
        return false;
    }

    private boolean isTouchOutsidePanel(MotionEvent touchEvent) {
        int[] coord = {0, 0};
        reasonPanel.getLocationInWindow(coord);
        int left = coord[0];
        int top = coord[1];
        int bottom = top + reasonPanel.getHeight();
        int right = left + reasonPanel.getWidth();
        // Uses the same window-relative check as above, applied to the reason panel's current
        // bounds, which include any animated height.
        return !(touchEvent.getX() > left && touchEvent.getX() < right &&
                touchEvent.getY() > top && touchEvent.getY() < bottom);
    }

    private void confirmRemoveDealPic(View target) {
        // Ignores a tap that ClickThrottle reports as too soon after the previous one.
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this, dialogContainer);
        dialog.setContent(getString(R.string.refund_pic_remove_title),
                getString(R.string.refund_pic_remove_message),
                getString(R.string.refund_pic_remove_cancel));
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                dealPicsLayout.removeView(target);
                // Removes the path by the card's UUID tag, and the counter is then taken from the
                // map size.
                final String path = dealPicPaths.remove(target.getTag());
                dealPicsCounter.setText(getString(R.string.pic_count_format, dealPicPaths.size()));
                if (dealPicAddButton.getVisibility() != View.VISIBLE) {
                    dealPicAddButton.setVisibility(View.VISIBLE);
                }
                dialogContainer.removeView(dialog.getView());
                // The form can become invalid once the last deal picture is removed, so the button
                // state is recomputed.
                submitButton.setSelected(validateForm(false));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The local copy is deleted off the UI thread after the card is gone.
                        FileUtils.deleteFile(path);
                    }
                }).start();
            }

            @Override
            public void onCancel() {
                dialogContainer.removeView(dialog.getView());
            }
        });
    }

    private void confirmRemoveOtherPic(View target) {
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this, dialogContainer);
        dialog.setContent(getString(R.string.refund_pic_remove_title),
                getString(R.string.refund_pic_remove_message),
                getString(R.string.refund_pic_remove_cancel));
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // Same steps as the deal-picture removal. The button state is not rechecked here
                // because other pictures are not part of validateForm.
                otherPicsLayout.removeView(target);
                final String path = otherPicPaths.remove(target.getTag());
                otherPicsCounter.setText(getString(R.string.pic_count_format, otherPicPaths.size()));
                if (otherPicAddButton.getVisibility() != View.VISIBLE) {
                    otherPicAddButton.setVisibility(View.VISIBLE);
                }
                dialogContainer.removeView(dialog.getView());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.deleteFile(path);
                    }
                }).start();
            }

            @Override
            public void onCancel() {
                dialogContainer.removeView(dialog.getView());
            }
        });
    }

    private void showTipDialog() {
        final TipDialog2 mTipDialog = new TipDialog2(this, dialogContainer, R.drawable.tip_refund_reason);
        mTipDialog.setListener(new TipDialog2.TipDialogListener() {
            @Override
            public void onClose() {
                // The tip dialog is closed by removing its view from the shared dialog container.
                dialogContainer.removeView(mTipDialog.getView());
            }
        });
    }

    // ===================== misc UI utilities =====================
    public boolean isDestroyedOrFinishing() {
        // True before onCreate has run, or once the activity is finishing.
        return destroyed || isFinishing();
    }

    private void showLoading() {
        // Created once and reused, so isUploading and dismissLoading always refer to the same
        // dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, dialogContainer);
        }
        loadingDialog.setLoading(true);
    }

    private void onReasonSelected(String option) {
        selectedReasonText.setText(option);
        reasonEcho.setText(option);
        // The duplicate-charge hint only appears for the reason whose text matches the first
        // default entry.
        duplicateChargeHint.setVisibility("\u91cd\u590d\u6263\u6b3e".equals(option) ? View.VISIBLE : View.GONE);
        if (reasonPanel.getVisibility() == View.VISIBLE) {
            togglePanel(false);
        }
        submitButton.setSelected(validateForm(false));
    }

    private void resetReasonCounter() {
        reasonCounter.setText(getString(R.string.char_count, 0));
    }

    private void togglePanel(boolean show) {
        // Calls made while the open animation is still running are ignored.
        if (panelAnimator != null && panelAnimator.isRunning()) {
            return;
        }
        if (show) {
            // Takes the panel's current height as the open size, then shrinks the panel to the
            // toggle row's height so it can grow back over 200 ms.
            int targetHeight = reasonPanel.getHeight();
            ViewGroup.LayoutParams params = reasonPanel.getLayoutParams();
            params.height = panelToggleRight.getHeight();
            reasonPanel.requestLayout();
            panelContainer.setVisibility(View.VISIBLE);
            // The animator is built once, so its start and end heights stay those measured on the
            // first open.
            if (panelAnimator == null) {
                panelAnimator = ValueAnimator.ofInt(reasonPanel.getLayoutParams().height, targetHeight);
                panelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        reasonPanel.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                        reasonPanel.requestLayout();
                    }
                });
                panelAnimator.setDuration(200L);
            }
            panelAnimator.start();
        } else {
            // Closing hides the container at once, with no animation.
            panelContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();
            // A tap outside the focused text field hides the keyboard, clears focus and dispatches
            // right away, which skips the panel check below for this tap.
            if (isTouchOutsideEditText(currentFocus, ev)) {
                hideKeyboard();
                currentFocus.clearFocus();
                return super.dispatchTouchEvent(ev);
            }
            if (!(currentFocus instanceof EditText)) {
                hideKeyboard();
            }
            // Any tap outside the reason panel's bounds closes it.
            if (isTouchOutsidePanel(ev)) {
                togglePanel(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // The draft is written before the default back handling finishes the activity.
        saveDraft();
        super.onBackPressed();
    }

    // ===================== listeners =====================
    private View.OnTouchListener focusTrackingListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && v instanceof EditText) {
                focusedEditText = (EditText) v;
            }
            // Returns false so the text field still handles the touch itself, including focus and
            // cursor placement.
            return false;
        }
    };

    private TextWatcher counterWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The counter only follows user typing in the description field, up to 100 characters.
            // Text set by code is counted separately in fillFromExisting.
            if (focusedEditText == reasonDetailEdit && s.length() <= 100) {
                reasonCounter.setText(getString(R.string.char_count, s.length()));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any text change in the watched fields recomputes the submit state.
            submitButton.setSelected(validateForm(false));
        }
    };

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored.
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }
        if (v == backButton) {
            saveAndFinish();
        } else if (v == panelToggleLeft || v == panelToggleRight) {
            togglePanel(panelContainer.getVisibility() != View.VISIBLE);
        } else if (v == otherPicAddButton) {
            requestImagePick(10001);
        } else if (v == dealPicAddButton) {
            requestImagePick(10002);
        } else if (v == reasonSelectRow) {
            // Tapping the reason row opens a tip dialog. The reason panel itself is opened from
            // the two toggle rows.
            showTipDialog();
        } else if (v == submitButton) {
            onSubmit();
        }
    }

    /**
     * Enforces the amount format: a length limit, a maximum number of decimals, a leading zero
     * before a lone dot, and no leading zeros before other digits.
     */
    public class DecimalInputWatcher implements TextWatcher {
        private EditText target;
        private final int maxLength;
        private final int maxDecimals;

        public DecimalInputWatcher(EditText editText, int maxDigits, int maxDecimalPlaces) {
            target = editText;
            maxLength = maxDigits;
            maxDecimals = maxDecimalPlaces;
        }

        @Override
        public void onTextChanged(CharSequence source, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence source, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (target != null) {
                try {
                    String input = editable.toString();
                    // The watcher removes itself while it rewrites the text, so its own replace
                    // calls do not trigger it again, and adds itself back afterwards.
                    target.removeTextChangedListener(this);
                    target.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                    // Cuts off extra decimals. With 2 allowed, "12.345" becomes "12.34".
                    if (input.contains(".") && input.length() - 1 - input.indexOf(".") > maxDecimals) {
                        input = input.substring(0, input.indexOf(".") + maxDecimals + 1);
                        editable.replace(0, editable.length(), input.trim());
                    }
                    // A lone "." becomes "0.". The next check then keeps "0." because its second
                    // character is the dot.
                    if (input.trim().equals(".")) {
                        input = "0" + input;
                        editable.replace(0, editable.length(), input.trim());
                    }
                    // A leading zero that is not followed by a dot collapses the field to "0". For
                    // example, "05" becomes "0", while "0.5" stays.
                    if (input.startsWith("0") && input.trim().length() > 1 && !input.startsWith(".", 1)) {
                        editable.replace(0, editable.length(), "0");
                    }
                    target.addTextChangedListener(this);
                    submitButton.setSelected(validateForm(false));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
