/*
 * Gives typed access to the views of the activity_redact layout, whose root must be an
 * XConstraintLayout. The inflate overloads build the hierarchy from that layout with a
 * LayoutInflater and then hand its root to bind. bind looks up each required child by its resource
 * id and passes the results, in one fixed order, to the private constructor. The object that comes
 * back holds final references, so callers read views from its public fields instead of calling
 * findViewById themselves. Either every required view is found and a binding is returned, or bind
 * throws and no binding is made at all.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.camera.view.XConstraintLayout;
import com.welnolix.perfectme.editplate.plate.VideoCorePlate;
import com.welnolix.perfectme.themeskin.ThemedImageView;
import com.welnolix.perfectme.view.AutoEnhanceView;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.EditUnlockView;
import com.welnolix.perfectme.view.TransformView;
import com.welnolix.video.view.EditToastView;
import com.welnolix.video.view.HalfBodyModeView;
import com.welnolix.video.view.InterceptConstraintLayout;
import com.welnolix.video.view.PurchaseView;
import com.welnolix.video.view.scrollbar.VideoScrollbar;
import com.welnolix.video.view.seek.SeekControlBar;
import com.welnolix.video.view.surface.SimpleSurfaceView;

/**
 * Implements ViewBinding so code that only knows that interface can still reach the hierarchy
 * through getRoot. Instances come only from the static inflate and bind methods, because the
 * constructor is private. Nothing here is mutable after construction, so a binding describes the
 * hierarchy exactly as it was when bind ran.
 */
public final class ActivityRedactBinding implements ViewBinding {
  /**
   * Top of the bound hierarchy, returned by getRoot. It is private so callers reach it only
   * through that method, and it holds the same object as the public content field.
   */
  @NonNull
  private final XConstraintLayout rootView;

  /**
   * Each public field is set once, from the view found for one child id in bind, and is final. It
   * keeps pointing at that view for the life of the binding, even if the hierarchy is later
   * changed or the view is removed from it.
   */
  @NonNull
  public final AutoEnhanceView autoEnhanceView;

  /**
   * Filled from the lookup whose local variable in bind is named backgroundBarrierHead, not
   * barrier. Search for that name when tracing this field back to its id.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final ImageView ivTop;

  @NonNull
  public final ConstraintLayout layoutOption;

  @NonNull
  public final TransformView transformView;

  @NonNull
  public final ConstraintLayout bottom;

  /**
   * Not a child lookup. bind casts the root itself into this field, so content and getRoot()
   * return the same instance, and changes made through one are seen through the other.
   */
  @NonNull
  public final XConstraintLayout content;

  @NonNull
  public final InterceptConstraintLayout editAll;

  @NonNull
  public final EditUnlockView emptyViewEditUnlock;

  @NonNull
  public final FrameLayout eyeContainer;

  @NonNull
  public final FrameLayout faceContainer;

  @NonNull
  public final FrameLayout flDoll;

  @NonNull
  public final FrameLayout flRecord;

  @NonNull
  public final FrameLayout flUnlock;

  @NonNull
  public final HalfBodyModeView halfBodyModeView;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final ThemedImageView imgRedo;

  @NonNull
  public final ThemedImageView imgUndo;

  @NonNull
  public final ImageView imgVs;

  @NonNull
  public final ImageView imgSave;

  @NonNull
  public final ImageView imgShare;

  @NonNull
  public final SeekControlBar idSeekControlBar;

  @NonNull
  public final ImageView ivFullScreen;

  @NonNull
  public final ThemedImageView ivMask;

  @NonNull
  public final ImageView ivPainter;

  @NonNull
  public final ImageView ivRubber;

  @NonNull
  public final ImageView ivSkinReset;

  @NonNull
  public final VideoCorePlate plate;

  @NonNull
  public final ConstraintLayout toolbar;

  @NonNull
  public final ImageView tvHelp;

  @NonNull
  public final CardView vCard;

  @NonNull
  public final BidirectionalSeekBar videoAdjustSeekBar;

  @NonNull
  public final VideoScrollbar videoAdjustSeekBarScrollBar;

  /**
   * This and the other ViewStub fields down to viewStubLast hold the stubs as they were found at
   * bind time. Under the platform's ViewStub rules, a stub removes itself from its parent when it
   * is inflated or made visible. After that the field still refers to the detached stub, not to
   * the view it produced, so callers need the View returned by inflate() to reach the new content.
   */
  @NonNull
  public final ViewStub viewStubAcneSeek;

  @NonNull
  public final ViewStub viewStubActivityRedactAcneTool;

  @NonNull
  public final ViewStub viewStubActivityRedactBody;

  @NonNull
  public final ViewStub viewStubActivityRedactCover;

  @NonNull
  public final ViewStub viewStubActivityRedactDabBlemishTool;

  @NonNull
  public final ViewStub viewStubActivityRedactEyeBrowTool;

  @NonNull
  public final ViewStub viewStubActivityRedactEyeHighlight;

  @NonNull
  public final ViewStub viewStubActivityRedactEyeMakeup;

  @NonNull
  public final ViewStub viewStubActivityRedactEyeShadowTool;

  @NonNull
  public final ViewStub viewStubActivityRedactFacePoke;

  @NonNull
  public final ViewStub viewStubActivityRedactFaceTransformTool;

  @NonNull
  public final ViewStub viewStubActivityRedactFilterTool;

  @NonNull
  public final ViewStub viewStubActivityRedactFilterTool3;

  @NonNull
  public final ViewStub viewStubActivityRedactFilterTool4;

  @NonNull
  public final ViewStub viewStubActivityRedactFilterTool5;

  @NonNull
  public final ViewStub viewStubActivityRedactLipShapeTool;

  @NonNull
  public final ViewStub viewStubActivityRedactLipTint;

  @NonNull
  public final ViewStub viewStubActivityRedactNoses;

  @NonNull
  public final ViewStub viewStubActivityRedactRounderChinTool;

  @NonNull
  public final ViewStub viewStubActivityRedactTeethTool;

  @NonNull
  public final ViewStub viewStubActivityRedactWaistBack;

  @NonNull
  public final ViewStub viewStubMeldeVex;

  @NonNull
  public final ViewStub viewStubAutoEnhance;

  @NonNull
  public final ViewStub viewStubColorCurveTool;

  @NonNull
  public final ViewStub viewStubColorMaskTool;

  @NonNull
  public final ViewStub viewStubEyelashesTool;

  @NonNull
  public final ViewStub viewStubGlasses;

  @NonNull
  public final ViewStub viewStubHait;

  @NonNull
  public final ViewStub viewStubHairstyle;

  @NonNull
  public final ViewStub viewStubLipstick;

  @NonNull
  public final ViewStub viewStubMakeup;

  @NonNull
  public final ViewStub viewStubExtra;

  @NonNull
  public final ViewStub viewStubLast;

  @NonNull
  public final SimpleSurfaceView surfaceView;

  @NonNull
  public final EditToastView toastView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView videoAdjustSeekBarValueLeft;

  @NonNull
  public final TextView videoAdjustSeekBarValueRight;

  @NonNull
  public final TextView videoAdjustSeekBarValueTitle;

  @NonNull
  public final PurchaseView viewPurchase;

  /**
   * Typed as a plain View, so only base View methods can be used on it without a cast.
   */
  @NonNull
  public final View viewWeb;

  /**
   * Only bind calls this, passing views it has already checked for null. The argument order must
   * match the parameter order exactly. Many neighbouring parameters share a type, including
   * thirty-three ViewStub parameters and several ImageView and TextView ones, so a swapped pair
   * would still compile and would silently bind the wrong view to a field.
   */
  private ActivityRedactBinding(@NonNull XConstraintLayout rootView,
      @NonNull AutoEnhanceView autoEnhanceView, @NonNull Barrier barrier,
      @NonNull ImageView ivTop, @NonNull ConstraintLayout layoutOption,
      @NonNull TransformView transformView, @NonNull ConstraintLayout bottom,
      @NonNull XConstraintLayout content, @NonNull InterceptConstraintLayout editAll,
      @NonNull EditUnlockView emptyViewEditUnlock, @NonNull FrameLayout eyeContainer,
      @NonNull FrameLayout faceContainer, @NonNull FrameLayout flDoll, @NonNull FrameLayout flRecord,
      @NonNull FrameLayout flUnlock, @NonNull HalfBodyModeView halfBodyModeView,
      @NonNull ImageView imgBack, @NonNull ImageView imgClose, @NonNull ThemedImageView imgRedo,
      @NonNull ThemedImageView imgUndo, @NonNull ImageView imgVs, @NonNull ImageView imgSave,
      @NonNull ImageView imgShare, @NonNull SeekControlBar idSeekControlBar,
      @NonNull ImageView ivFullScreen, @NonNull ThemedImageView ivMask, @NonNull ImageView ivPainter,
      @NonNull ImageView ivRubber, @NonNull ImageView ivSkinReset, @NonNull VideoCorePlate plate,
      @NonNull ConstraintLayout toolbar, @NonNull ImageView tvHelp, @NonNull CardView vCard,
      @NonNull BidirectionalSeekBar videoAdjustSeekBar,
      @NonNull VideoScrollbar videoAdjustSeekBarScrollBar, @NonNull ViewStub viewStubAcneSeek,
      @NonNull ViewStub viewStubActivityRedactAcneTool,
      @NonNull ViewStub viewStubActivityRedactBody, @NonNull ViewStub viewStubActivityRedactCover,
      @NonNull ViewStub viewStubActivityRedactDabBlemishTool,
      @NonNull ViewStub viewStubActivityRedactEyeBrowTool,
      @NonNull ViewStub viewStubActivityRedactEyeHighlight,
      @NonNull ViewStub viewStubActivityRedactEyeMakeup,
      @NonNull ViewStub viewStubActivityRedactEyeShadowTool,
      @NonNull ViewStub viewStubActivityRedactFacePoke,
      @NonNull ViewStub viewStubActivityRedactFaceTransformTool,
      @NonNull ViewStub viewStubActivityRedactFilterTool,
      @NonNull ViewStub viewStubActivityRedactFilterTool3,
      @NonNull ViewStub viewStubActivityRedactFilterTool4,
      @NonNull ViewStub viewStubActivityRedactFilterTool5,
      @NonNull ViewStub viewStubActivityRedactLipShapeTool,
      @NonNull ViewStub viewStubActivityRedactLipTint,
      @NonNull ViewStub viewStubActivityRedactNoses,
      @NonNull ViewStub viewStubActivityRedactRounderChinTool,
      @NonNull ViewStub viewStubActivityRedactTeethTool,
      @NonNull ViewStub viewStubActivityRedactWaistBack,
      @NonNull ViewStub viewStubMeldeVex, @NonNull ViewStub viewStubAutoEnhance,
      @NonNull ViewStub viewStubColorCurveTool, @NonNull ViewStub viewStubColorMaskTool,
      @NonNull ViewStub viewStubEyelashesTool, @NonNull ViewStub viewStubGlasses,
      @NonNull ViewStub viewStubHait, @NonNull ViewStub viewStubHairstyle,
      @NonNull ViewStub viewStubLipstick, @NonNull ViewStub viewStubMakeup,
      @NonNull ViewStub viewStubExtra, @NonNull ViewStub viewStubLast,
      @NonNull SimpleSurfaceView surfaceView, @NonNull EditToastView toastView,
      @NonNull TextView tvTitle, @NonNull TextView videoAdjustSeekBarValueLeft,
      @NonNull TextView videoAdjustSeekBarValueRight,
      @NonNull TextView videoAdjustSeekBarValueTitle, @NonNull PurchaseView viewPurchase,
      @NonNull View viewWeb) {
    // Plain assignments with no checks. The @NonNull annotations are not enforced at run time, so
    // the guarantee that no field is null comes only from the checks in bind.
    this.rootView = rootView;
    this.autoEnhanceView = autoEnhanceView;
    this.barrier = barrier;
    this.ivTop = ivTop;
    this.layoutOption = layoutOption;
    this.transformView = transformView;
    this.bottom = bottom;
    this.content = content;
    this.editAll = editAll;
    this.emptyViewEditUnlock = emptyViewEditUnlock;
    this.eyeContainer = eyeContainer;
    this.faceContainer = faceContainer;
    this.flDoll = flDoll;
    this.flRecord = flRecord;
    this.flUnlock = flUnlock;
    this.halfBodyModeView = halfBodyModeView;
    this.imgBack = imgBack;
    this.imgClose = imgClose;
    this.imgRedo = imgRedo;
    this.imgUndo = imgUndo;
    this.imgVs = imgVs;
    this.imgSave = imgSave;
    this.imgShare = imgShare;
    this.idSeekControlBar = idSeekControlBar;
    this.ivFullScreen = ivFullScreen;
    this.ivMask = ivMask;
    this.ivPainter = ivPainter;
    this.ivRubber = ivRubber;
    this.ivSkinReset = ivSkinReset;
    this.plate = plate;
    this.toolbar = toolbar;
    this.tvHelp = tvHelp;
    this.vCard = vCard;
    this.videoAdjustSeekBar = videoAdjustSeekBar;
    this.videoAdjustSeekBarScrollBar = videoAdjustSeekBarScrollBar;
    this.viewStubAcneSeek = viewStubAcneSeek;
    this.viewStubActivityRedactAcneTool = viewStubActivityRedactAcneTool;
    this.viewStubActivityRedactBody = viewStubActivityRedactBody;
    this.viewStubActivityRedactCover = viewStubActivityRedactCover;
    this.viewStubActivityRedactDabBlemishTool = viewStubActivityRedactDabBlemishTool;
    this.viewStubActivityRedactEyeBrowTool = viewStubActivityRedactEyeBrowTool;
    this.viewStubActivityRedactEyeHighlight = viewStubActivityRedactEyeHighlight;
    this.viewStubActivityRedactEyeMakeup = viewStubActivityRedactEyeMakeup;
    this.viewStubActivityRedactEyeShadowTool = viewStubActivityRedactEyeShadowTool;
    this.viewStubActivityRedactFacePoke = viewStubActivityRedactFacePoke;
    this.viewStubActivityRedactFaceTransformTool = viewStubActivityRedactFaceTransformTool;
    this.viewStubActivityRedactFilterTool = viewStubActivityRedactFilterTool;
    this.viewStubActivityRedactFilterTool3 = viewStubActivityRedactFilterTool3;
    this.viewStubActivityRedactFilterTool4 = viewStubActivityRedactFilterTool4;
    this.viewStubActivityRedactFilterTool5 = viewStubActivityRedactFilterTool5;
    this.viewStubActivityRedactLipShapeTool = viewStubActivityRedactLipShapeTool;
    this.viewStubActivityRedactLipTint = viewStubActivityRedactLipTint;
    this.viewStubActivityRedactNoses = viewStubActivityRedactNoses;
    this.viewStubActivityRedactRounderChinTool = viewStubActivityRedactRounderChinTool;
    this.viewStubActivityRedactTeethTool = viewStubActivityRedactTeethTool;
    this.viewStubActivityRedactWaistBack = viewStubActivityRedactWaistBack;
    this.viewStubMeldeVex = viewStubMeldeVex;
    this.viewStubAutoEnhance = viewStubAutoEnhance;
    this.viewStubColorCurveTool = viewStubColorCurveTool;
    this.viewStubColorMaskTool = viewStubColorMaskTool;
    this.viewStubEyelashesTool = viewStubEyelashesTool;
    this.viewStubGlasses = viewStubGlasses;
    this.viewStubHait = viewStubHait;
    this.viewStubHairstyle = viewStubHairstyle;
    this.viewStubLipstick = viewStubLipstick;
    this.viewStubMakeup = viewStubMakeup;
    this.viewStubExtra = viewStubExtra;
    this.viewStubLast = viewStubLast;
    this.surfaceView = surfaceView;
    this.toastView = toastView;
    this.tvTitle = tvTitle;
    this.videoAdjustSeekBarValueLeft = videoAdjustSeekBarValueLeft;
    this.videoAdjustSeekBarValueRight = videoAdjustSeekBarValueRight;
    this.videoAdjustSeekBarValueTitle = videoAdjustSeekBarValueTitle;
    this.viewPurchase = viewPurchase;
    this.viewWeb = viewWeb;
  }

  /**
   * Satisfies ViewBinding.getRoot with the narrower XConstraintLayout return type, which Java
   * allows as a covariant override. Callers can therefore use XConstraintLayout methods on the
   * root without a cast.
   */
  @Override
  @NonNull
  public XConstraintLayout getRoot() {
    // Returns the stored root, the same view that was passed to bind, without any lookup.
    return rootView;
  }

  /**
   * Builds a detached hierarchy with no parent. With no parent, the inflater has nothing to build
   * layout params from, so the root's layout attributes in the XML do not take effect as
   * LayoutParams until the caller adds the root to a container.
   */
  @NonNull
  public static ActivityRedactBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with parent null and attachToParent false, so the result is unattached and the
    // null parent is never dereferenced.
    return inflate(inflater, null, false);
  }

  /**
   * Passes parent to the inflater only so the root gets LayoutParams suited to that parent, and
   * always with attachToRoot false. Attaching is done by hand afterwards so the method always has
   * the root view itself to bind. With attachToRoot true, inflate would return the parent instead
   * of the root.
   */
  @NonNull
  public static ActivityRedactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The activity_redact layout must keep every id that bind looks up. Removing or renaming any
    // of them in the XML makes every inflate call throw.
    View root = inflater.inflate(R.layout.activity_redact, parent, false);
    // When attachToParent is true the parent must be non-null, because addView is called on it
    // directly. When it is false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the attach. If a child is missing, bind still throws even though the root
    // has already been added to the parent.
    return bind(root);
  }

  // Looks up every required child view; the id of the first missing one is reported.
  @NonNull
  public static ActivityRedactBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up. It is assigned just before each lookup, so after a
    // break it names exactly the view that was not found.
    int id;
    // Labeled block used as a single failure exit. Any failed lookup breaks out to the error code
    // after the block, while full success returns from inside it. Code after the block therefore
    // runs only when a view is missing.
    missingId: {
      id = 2131361972;
      // findChildViewById returns null when no view under the root has this id. Its result is
      // taken as the declared type without a check here. A view with the right id but a different
      // class fails with ClassCastException at this assignment, not with the missing-view error.
      AutoEnhanceView autoEnhanceView = ViewBindings.findChildViewById(rootView, 2131361972);
      if (autoEnhanceView == null) {
        break missingId;
      }

      id = 2131362079;
      Barrier backgroundBarrierHead = ViewBindings.findChildViewById(rootView, 2131362079);
      if (backgroundBarrierHead == null) {
        break missingId;
      }

      id = 2131362139;
      ImageView ivTop = ViewBindings.findChildViewById(rootView, 2131362139);
      if (ivTop == null) {
        break missingId;
      }

      id = 2131362247;
      ConstraintLayout layoutOption = ViewBindings.findChildViewById(rootView, 2131362247);
      if (layoutOption == null) {
        break missingId;
      }

      id = 2131362251;
      TransformView transformView = ViewBindings.findChildViewById(rootView, 2131362251);
      if (transformView == null) {
        break missingId;
      }

      id = 2131362261;
      ConstraintLayout bottom = ViewBindings.findChildViewById(rootView, 2131362261);
      if (bottom == null) {
        break missingId;
      }

      // Not looked up, and id is not updated for it. The root is cast here, so a root that is not
      // an XConstraintLayout throws ClassCastException at this point. That happens after the first
      // six lookups have passed, and the missing-view message is never reached.
      XConstraintLayout content = (XConstraintLayout) rootView;

      // Lookups follow the constructor's parameter order. The order decides only which id is
      // reported when several views are missing. For example, if both editAll and flDoll are
      // absent, editAll comes first, so its id is the one named in the message.
      id = 2131362290;
      InterceptConstraintLayout editAll = ViewBindings.findChildViewById(rootView, 2131362290);
      if (editAll == null) {
        break missingId;
      }

      id = 2131362429;
      EditUnlockView emptyViewEditUnlock = ViewBindings.findChildViewById(rootView, 2131362429);
      if (emptyViewEditUnlock == null) {
        break missingId;
      }

      id = 2131362515;
      FrameLayout eyeContainer = ViewBindings.findChildViewById(rootView, 2131362515);
      if (eyeContainer == null) {
        break missingId;
      }

      id = 2131362516;
      FrameLayout faceContainer = ViewBindings.findChildViewById(rootView, 2131362516);
      if (faceContainer == null) {
        break missingId;
      }

      id = 2131362520;
      FrameLayout flDoll = ViewBindings.findChildViewById(rootView, 2131362520);
      if (flDoll == null) {
        break missingId;
      }

      id = 2131362521;
      FrameLayout flRecord = ViewBindings.findChildViewById(rootView, 2131362521);
      if (flRecord == null) {
        break missingId;
      }

      id = 2131362528;
      FrameLayout flUnlock = ViewBindings.findChildViewById(rootView, 2131362528);
      if (flUnlock == null) {
        break missingId;
      }

      id = 2131362606;
      HalfBodyModeView halfBodyModeView = ViewBindings.findChildViewById(rootView, 2131362606);
      if (halfBodyModeView == null) {
        break missingId;
      }

      id = 2131362754;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, 2131362754);
      if (imgBack == null) {
        break missingId;
      }

      id = 2131362780;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, 2131362780);
      if (imgClose == null) {
        break missingId;
      }

      id = 2131362817;
      ThemedImageView imgRedo = ViewBindings.findChildViewById(rootView, 2131362817);
      if (imgRedo == null) {
        break missingId;
      }

      id = 2131362819;
      ThemedImageView imgUndo = ViewBindings.findChildViewById(rootView, 2131362819);
      if (imgUndo == null) {
        break missingId;
      }

      id = 2131362861;
      ImageView imgVs = ViewBindings.findChildViewById(rootView, 2131362861);
      if (imgVs == null) {
        break missingId;
      }

      id = 2131362863;
      ImageView imgSave = ViewBindings.findChildViewById(rootView, 2131362863);
      if (imgSave == null) {
        break missingId;
      }

      id = 2131362880;
      ImageView imgShare = ViewBindings.findChildViewById(rootView, 2131362880);
      if (imgShare == null) {
        break missingId;
      }

      id = 2131362881;
      SeekControlBar idSeekControlBar = ViewBindings.findChildViewById(rootView, 2131362881);
      if (idSeekControlBar == null) {
        break missingId;
      }

      id = 2131362890;
      ImageView ivFullScreen = ViewBindings.findChildViewById(rootView, 2131362890);
      if (ivFullScreen == null) {
        break missingId;
      }

      id = 2131362900;
      ThemedImageView ivMask = ViewBindings.findChildViewById(rootView, 2131362900);
      if (ivMask == null) {
        break missingId;
      }

      id = 2131362903;
      ImageView ivPainter = ViewBindings.findChildViewById(rootView, 2131362903);
      if (ivPainter == null) {
        break missingId;
      }

      id = 2131362904;
      ImageView ivRubber = ViewBindings.findChildViewById(rootView, 2131362904);
      if (ivRubber == null) {
        break missingId;
      }

      id = 2131362931;
      ImageView ivSkinReset = ViewBindings.findChildViewById(rootView, 2131362931);
      if (ivSkinReset == null) {
        break missingId;
      }

      id = 2131363087;
      VideoCorePlate plate = ViewBindings.findChildViewById(rootView, 2131363087);
      if (plate == null) {
        break missingId;
      }

      id = 2131363300;
      ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, 2131363300);
      if (toolbar == null) {
        break missingId;
      }

      id = 2131363514;
      ImageView tvHelp = ViewBindings.findChildViewById(rootView, 2131363514);
      if (tvHelp == null) {
        break missingId;
      }

      id = 2131363516;
      CardView vCard = ViewBindings.findChildViewById(rootView, 2131363516);
      if (vCard == null) {
        break missingId;
      }

      id = 2131363529;
      BidirectionalSeekBar videoAdjustSeekBar = ViewBindings.findChildViewById(rootView, 2131363529);
      if (videoAdjustSeekBar == null) {
        break missingId;
      }

      id = 2131363530;
      VideoScrollbar videoAdjustSeekBarScrollBar = ViewBindings.findChildViewById(rootView, 2131363530);
      if (videoAdjustSeekBarScrollBar == null) {
        break missingId;
      }

      id = 2131363646;
      // Stubs are found like any other view, so each must still be an uninflated stub inside the
      // hierarchy when bind runs. A stub inflated earlier is no longer in the tree as that stub
      // object, so binding the same root again afterwards can fail at its lookup.
      ViewStub viewStubAcneSeek = ViewBindings.findChildViewById(rootView, 2131363646);
      if (viewStubAcneSeek == null) {
        break missingId;
      }

      id = 2131363647;
      ViewStub viewStubActivityRedactAcneTool = ViewBindings.findChildViewById(rootView, 2131363647);
      if (viewStubActivityRedactAcneTool == null) {
        break missingId;
      }

      id = 2131363648;
      ViewStub viewStubActivityRedactBody = ViewBindings.findChildViewById(rootView, 2131363648);
      if (viewStubActivityRedactBody == null) {
        break missingId;
      }

      id = 2131363649;
      ViewStub viewStubActivityRedactCover = ViewBindings.findChildViewById(rootView, 2131363649);
      if (viewStubActivityRedactCover == null) {
        break missingId;
      }

      id = 2131363650;
      ViewStub viewStubActivityRedactDabBlemishTool = ViewBindings.findChildViewById(rootView, 2131363650);
      if (viewStubActivityRedactDabBlemishTool == null) {
        break missingId;
      }

      id = 2131363651;
      ViewStub viewStubActivityRedactEyeBrowTool = ViewBindings.findChildViewById(rootView, 2131363651);
      if (viewStubActivityRedactEyeBrowTool == null) {
        break missingId;
      }

      id = 2131363652;
      ViewStub viewStubActivityRedactEyeHighlight = ViewBindings.findChildViewById(rootView, 2131363652);
      if (viewStubActivityRedactEyeHighlight == null) {
        break missingId;
      }

      id = 2131363653;
      ViewStub viewStubActivityRedactEyeMakeup = ViewBindings.findChildViewById(rootView, 2131363653);
      if (viewStubActivityRedactEyeMakeup == null) {
        break missingId;
      }

      id = 2131363654;
      ViewStub viewStubActivityRedactEyeShadowTool = ViewBindings.findChildViewById(rootView, 2131363654);
      if (viewStubActivityRedactEyeShadowTool == null) {
        break missingId;
      }

      id = 2131363655;
      ViewStub viewStubActivityRedactFacePoke = ViewBindings.findChildViewById(rootView, 2131363655);
      if (viewStubActivityRedactFacePoke == null) {
        break missingId;
      }

      id = 2131363656;
      ViewStub viewStubActivityRedactFaceTransformTool = ViewBindings.findChildViewById(rootView, 2131363656);
      if (viewStubActivityRedactFaceTransformTool == null) {
        break missingId;
      }

      id = 2131363657;
      ViewStub viewStubActivityRedactFilterTool = ViewBindings.findChildViewById(rootView, 2131363657);
      if (viewStubActivityRedactFilterTool == null) {
        break missingId;
      }

      id = 2131363658;
      ViewStub viewStubActivityRedactFilterTool3 = ViewBindings.findChildViewById(rootView, 2131363658);
      if (viewStubActivityRedactFilterTool3 == null) {
        break missingId;
      }

      id = 2131363659;
      ViewStub viewStubActivityRedactFilterTool4 = ViewBindings.findChildViewById(rootView, 2131363659);
      if (viewStubActivityRedactFilterTool4 == null) {
        break missingId;
      }

      id = 2131363660;
      ViewStub viewStubActivityRedactFilterTool5 = ViewBindings.findChildViewById(rootView, 2131363660);
      if (viewStubActivityRedactFilterTool5 == null) {
        break missingId;
      }

      id = 2131363661;
      ViewStub viewStubActivityRedactLipShapeTool = ViewBindings.findChildViewById(rootView, 2131363661);
      if (viewStubActivityRedactLipShapeTool == null) {
        break missingId;
      }

      id = 2131363662;
      ViewStub viewStubActivityRedactLipTint = ViewBindings.findChildViewById(rootView, 2131363662);
      if (viewStubActivityRedactLipTint == null) {
        break missingId;
      }

      id = 2131363663;
      ViewStub viewStubActivityRedactNoses = ViewBindings.findChildViewById(rootView, 2131363663);
      if (viewStubActivityRedactNoses == null) {
        break missingId;
      }

      id = 2131363664;
      ViewStub viewStubActivityRedactRounderChinTool = ViewBindings.findChildViewById(rootView, 2131363664);
      if (viewStubActivityRedactRounderChinTool == null) {
        break missingId;
      }

      id = 2131363665;
      ViewStub viewStubActivityRedactTeethTool = ViewBindings.findChildViewById(rootView, 2131363665);
      if (viewStubActivityRedactTeethTool == null) {
        break missingId;
      }

      id = 2131363666;
      ViewStub viewStubActivityRedactWaistBack = ViewBindings.findChildViewById(rootView, 2131363666);
      if (viewStubActivityRedactWaistBack == null) {
        break missingId;
      }

      id = 2131363667;
      ViewStub viewStubMeldeVex = ViewBindings.findChildViewById(rootView, 2131363667);
      if (viewStubMeldeVex == null) {
        break missingId;
      }

      id = 2131363668;
      ViewStub viewStubAutoEnhance = ViewBindings.findChildViewById(rootView, 2131363668);
      if (viewStubAutoEnhance == null) {
        break missingId;
      }

      id = 2131363669;
      ViewStub viewStubColorCurveTool = ViewBindings.findChildViewById(rootView, 2131363669);
      if (viewStubColorCurveTool == null) {
        break missingId;
      }

      id = 2131363670;
      ViewStub viewStubColorMaskTool = ViewBindings.findChildViewById(rootView, 2131363670);
      if (viewStubColorMaskTool == null) {
        break missingId;
      }

      id = 2131363671;
      ViewStub viewStubEyelashesTool = ViewBindings.findChildViewById(rootView, 2131363671);
      if (viewStubEyelashesTool == null) {
        break missingId;
      }

      id = 2131363672;
      ViewStub viewStubGlasses = ViewBindings.findChildViewById(rootView, 2131363672);
      if (viewStubGlasses == null) {
        break missingId;
      }

      id = 2131363673;
      ViewStub viewStubHait = ViewBindings.findChildViewById(rootView, 2131363673);
      if (viewStubHait == null) {
        break missingId;
      }

      id = 2131363674;
      ViewStub viewStubHairstyle = ViewBindings.findChildViewById(rootView, 2131363674);
      if (viewStubHairstyle == null) {
        break missingId;
      }

      id = 2131363675;
      ViewStub viewStubLipstick = ViewBindings.findChildViewById(rootView, 2131363675);
      if (viewStubLipstick == null) {
        break missingId;
      }

      id = 2131363676;
      ViewStub viewStubMakeup = ViewBindings.findChildViewById(rootView, 2131363676);
      if (viewStubMakeup == null) {
        break missingId;
      }

      id = 2131363677;
      ViewStub viewStubExtra = ViewBindings.findChildViewById(rootView, 2131363677);
      if (viewStubExtra == null) {
        break missingId;
      }

      id = 2131363678;
      ViewStub viewStubLast = ViewBindings.findChildViewById(rootView, 2131363678);
      if (viewStubLast == null) {
        break missingId;
      }

      id = 2131363700;
      SimpleSurfaceView surfaceView = ViewBindings.findChildViewById(rootView, 2131363700);
      if (surfaceView == null) {
        break missingId;
      }

      id = 2131363879;
      EditToastView toastView = ViewBindings.findChildViewById(rootView, 2131363879);
      if (toastView == null) {
        break missingId;
      }

      id = 2131363907;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, 2131363907);
      if (tvTitle == null) {
        break missingId;
      }

      id = 2131363925;
      TextView videoAdjustSeekBarValueLeft = ViewBindings.findChildViewById(rootView, 2131363925);
      if (videoAdjustSeekBarValueLeft == null) {
        break missingId;
      }

      id = 2131364035;
      TextView videoAdjustSeekBarValueRight = ViewBindings.findChildViewById(rootView, 2131364035);
      if (videoAdjustSeekBarValueRight == null) {
        break missingId;
      }

      id = 2131364042;
      TextView videoAdjustSeekBarValueTitle = ViewBindings.findChildViewById(rootView, 2131364042);
      if (videoAdjustSeekBarValueTitle == null) {
        break missingId;
      }

      id = 2131364147;
      PurchaseView viewPurchase = ViewBindings.findChildViewById(rootView, 2131364147);
      if (viewPurchase == null) {
        break missingId;
      }

      id = 2131364158;
      // Declared as a plain View, so any view class carrying this id passes the lookup.
      View viewWeb = ViewBindings.findChildViewById(rootView, 2131364158);
      if (viewWeb == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The cast repeats the one already done for
      // content and cannot fail here.
      return new ActivityRedactBinding((XConstraintLayout) rootView, autoEnhanceView,
          backgroundBarrierHead, ivTop, layoutOption, transformView, bottom, content, editAll,
          emptyViewEditUnlock, eyeContainer, faceContainer, flDoll, flRecord, flUnlock,
          halfBodyModeView, imgBack, imgClose, imgRedo, imgUndo, imgVs, imgSave, imgShare,
          idSeekControlBar, ivFullScreen, ivMask, ivPainter, ivRubber, ivSkinReset, plate, toolbar,
          tvHelp, vCard, videoAdjustSeekBar, videoAdjustSeekBarScrollBar, viewStubAcneSeek,
          viewStubActivityRedactAcneTool, viewStubActivityRedactBody, viewStubActivityRedactCover,
          viewStubActivityRedactDabBlemishTool, viewStubActivityRedactEyeBrowTool,
          viewStubActivityRedactEyeHighlight, viewStubActivityRedactEyeMakeup,
          viewStubActivityRedactEyeShadowTool, viewStubActivityRedactFacePoke,
          viewStubActivityRedactFaceTransformTool, viewStubActivityRedactFilterTool,
          viewStubActivityRedactFilterTool3, viewStubActivityRedactFilterTool4,
          viewStubActivityRedactFilterTool5, viewStubActivityRedactLipShapeTool,
          viewStubActivityRedactLipTint, viewStubActivityRedactNoses,
          viewStubActivityRedactRounderChinTool, viewStubActivityRedactTeethTool,
          viewStubActivityRedactWaistBack, viewStubMeldeVex, viewStubAutoEnhance,
          viewStubColorCurveTool, viewStubColorMaskTool, viewStubEyelashesTool, viewStubGlasses,
          viewStubHait, viewStubHairstyle, viewStubLipstick, viewStubMakeup, viewStubExtra,
          viewStubLast, surfaceView, toastView, tvTitle, videoAdjustSeekBarValueLeft,
          videoAdjustSeekBarValueRight, videoAdjustSeekBarValueTitle, viewPurchase, viewWeb);
    }
    // Turns the numeric id left in the variable into its full resource name, with package, type
    // and entry. The error message then names the view as it appears in the layout rather than as
    // a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as a NullPointerException, so callers that want to handle a missing view must catch
    // that type. The message carries only the first missing id, even when several views are
    // absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
