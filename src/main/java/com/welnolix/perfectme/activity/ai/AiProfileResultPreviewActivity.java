/*
 * Shows the results of one AI profile project in a horizontal pager and passes user actions to a
 * view model. onCreate inflates the layout and calls init. init loads the project by the id in the
 * launch intent, registers observers, wires the buttons and builds the pager, then hands the
 * project and starting index to the view model. Page swipes reach the view model through
 * pageChangeCallback. The view model answers with result lists, indices, a mode value and one-off
 * events, which this activity turns into pager moves, a number counter or a row of dots, toolbar
 * visibility and a loading dialog.
 */
package com.welnolix.perfectme.activity.ai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.adapter.ai.AiResultPreviewAdapter;
import com.welnolix.perfectme.aiprofile.vm.AiProfileResultPreviewActivityVM;
import com.welnolix.perfectme.aiprofile.vm.event.PreviewEvent;
import com.welnolix.perfectme.bean.ai.AiPrj;
import com.welnolix.perfectme.databinding.ActivityAiProfileResultPreviewBinding;
import com.welnolix.perfectme.dialog.LoadingDialog;
import com.welnolix.perfectme.statistics.StatisticsManager;
import com.welnolix.perfectme.ai.AiProjectRepository;
import com.welnolix.perfectme.ai.AiResultActionHelper;
import app.util6.ToastUtil;
import app.util7.DensityUtil;
import com.welnolix.video.activity.BasicsActivity;

import kotlin.Lazy;
import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import java.util.List;

@Metadata
public final class AiProfileResultPreviewActivity extends BasicsActivity {

    /**
     * Set in onCreate to the inflated layout binding, and every view access goes through it; each
     * read checks it and throws UninitializedPropertyAccessException if it is still null, so
     * nothing here may touch views before onCreate assigns it.
     */
    private ActivityAiProfileResultPreviewBinding r;

    /**
     * Resolves the view model on the first getValue, from this activity's ViewModelStore and
     * default factory, so the same instance is returned across configuration changes.
     */
    private final Lazy viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(AiProfileResultPreviewActivityVM.class),
            new ViewModelStoreProvider(this),
            new ViewModelFactoryProvider(this));

    public static final Companion companion = new Companion(null);

    /**
     * Assigned in init only after the lookup succeeds; the save, download and collect handlers
     * read it and throw if it was never set.
     */
    private AiPrj aiPrj;

    /**
     * Non-null exactly while a dialog opened by toggleLoading is showing, which stops a second
     * dialog from being stacked on top.
     */
    private LoadingDialog loadingDialog;

    private AiResultPreviewAdapter adapter;

    /**
     * Forwards each selected page position to the view model; the pager never updates the counter
     * or dots itself.
     */
    private final ViewPager2.OnPageChangeCallback pageChangeCallback;

    @Metadata
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Both extras are read back in init: a missing project id becomes -1, which fails the
         * lookup and closes the screen, and a missing index becomes 0, the first page.
         */
        public final void start(Context context, long prjId, int index) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intent intent = new Intent(context, AiProfileResultPreviewActivity.class);
            intent.putExtra("profile_prj_key", prjId);
            intent.putExtra("index_key", index);
            context.startActivity(intent);
        }
    }

    public AiProfileResultPreviewActivity() {
        this.pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                AiProfileResultPreviewActivity.viewModelOf(AiProfileResultPreviewActivity.this).setCurrentIndex(position);
            }
        };
    }

    /**
     * Each button only forwards to a static handler; the handlers that read aiPrj depend on init
     * having assigned it before this runs.
     */
    private final void bindClickListeners() {
        ActivityAiProfileResultPreviewBinding binding = this.r;
        ActivityAiProfileResultPreviewBinding lastBinding = null;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("r");
            binding = null;
        }

        // Retry asks the view model to reset its state.
        binding.retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AiProfileResultPreviewActivity.onRetryClick(AiProfileResultPreviewActivity.this, view);
            }
        });

        ActivityAiProfileResultPreviewBinding binding2 = this.r;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("r");
            binding2 = null;
        }

        // Regenerate only asks the view model to dismiss loading.
        binding2.regenerateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AiProfileResultPreviewActivity.onRegenerateClick(AiProfileResultPreviewActivity.this, view);
            }
        });

        ActivityAiProfileResultPreviewBinding binding3 = this.r;
        if (binding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("r");
            binding3 = null;
        }

        // The save button passes the project to the helper's onShareClick and then calls the view
        // model's onShareClick with this activity.
        binding3.saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AiProfileResultPreviewActivity.onSaveClick(AiProfileResultPreviewActivity.this, view);
            }
        });

        ActivityAiProfileResultPreviewBinding binding4 = this.r;
        if (binding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("r");
            binding4 = null;
        }

        // The download button calls onEditClick on the helper and on the view model.
        binding4.downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AiProfileResultPreviewActivity.onDownloadClick(AiProfileResultPreviewActivity.this, view);
            }
        });

        ActivityAiProfileResultPreviewBinding binding5 = this.r;
        if (binding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("r");
        } else {
            lastBinding = binding5;
        }

        // The collect button calls onSaveClick on the helper, then the view model's onSaveClick,
        // which takes no activity.
        lastBinding.collectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AiProfileResultPreviewActivity.onCollectClick(AiProfileResultPreviewActivity.this, view);
            }
        });
    }

    private static final void onRetryClick(AiProfileResultPreviewActivity aiProfileResultPreviewActivity, View view) {
        Intrinsics.checkNotNullParameter(aiProfileResultPreviewActivity, "this$0");
        aiProfileResultPreviewActivity.getViewModel().resetState();
    }

    private static final void onRegenerateClick(AiProfileResultPreviewActivity aiProfileResultPreviewActivity, View view) {
        Intrinsics.checkNotNullParameter(aiProfileResultPreviewActivity, "this$0");
        aiProfileResultPreviewActivity.getViewModel().dismissLoading();
    }

    private static final void onSaveClick(AiProfileResultPreviewActivity aiProfileResultPreviewActivity, View view) {
        Intrinsics.checkNotNullParameter(aiProfileResultPreviewActivity, "this$0");
        AiResultActionHelper aiResultActionHelper = AiResultActionHelper.instance;
        AiPrj aiPrj = aiProfileResultPreviewActivity.aiPrj;
        if (aiPrj == null) {
            Intrinsics.throwUninitializedPropertyAccessException("aiPrj");
            aiPrj = null;
        }
        aiResultActionHelper.onShareClick(aiPrj);
        aiProfileResultPreviewActivity.getViewModel().onShareClick(aiProfileResultPreviewActivity);
    }

    private static final void onDownloadClick(AiProfileResultPreviewActivity aiProfileResultPreviewActivity, View view) {
        Intrinsics.checkNotNullParameter(aiProfileResultPreviewActivity, "this$0");
        AiResultActionHelper aiResultActionHelper = AiResultActionHelper.instance;
        AiPrj aiPrj = aiProfileResultPreviewActivity.aiPrj;
        if (aiPrj == null) {
            Intrinsics.throwUninitializedPropertyAccessException("aiPrj");
            aiPrj = null;
        }
        aiResultActionHelper.onEditClick(aiPrj);
        aiProfileResultPreviewActivity.getViewModel().onEditClick(aiProfileResultPreviewActivity);
    }

    private static final void onCollectClick(AiProfileResultPreviewActivity aiProfileResultPreviewActivity, View view) {
        Intrinsics.checkNotNullParameter(aiProfileResultPreviewActivity, "this$0");
        AiResultActionHelper aiResultActionHelper = AiResultActionHelper.instance;
        AiPrj aiPrj = aiProfileResultPreviewActivity.aiPrj;
        if (aiPrj == null) {
            Intrinsics.throwUninitializedPropertyAccessException("aiPrj");
            aiPrj = null;
        }
        aiResultActionHelper.onSaveClick(aiPrj);
        aiProfileResultPreviewActivity.getViewModel().onSaveClick();
    }

    /**
     * Public static access to the view model so the anonymous page callback created in the
     * constructor can reach it.
     */
    public static final AiProfileResultPreviewActivityVM viewModelOf(AiProfileResultPreviewActivity aiProfileResultPreviewActivity) {
        return aiProfileResultPreviewActivity.getViewModel();
    }

    /**
     * Four streams feed the screen: result lists fill the adapter, indices update the counter and
     * dots, the mode value switches between the two mode views, and events carry one-off commands.
     * The first three handlers dereference adapter, which setupPager creates, so no value may
     * reach them before setupPager has run.
     */
    private final void observeViewModel() {
        getViewModel().observeResults(this, new Observer() {
            @Override
            public final void onChanged(Object obj) {
                AiProfileResultPreviewActivity.applyResultList(AiProfileResultPreviewActivity.this, (List) obj);
            }
        });

        getViewModel().observeIndex(this, new Observer() {
            @Override
            public final void onChanged(Object obj) {
                AiProfileResultPreviewActivity.onIndexChanged(AiProfileResultPreviewActivity.this, (Integer) obj);
            }
        });

        getViewModel().observeMode(this, new Observer() {
            @Override
            public final void onChanged(Object obj) {
                AiProfileResultPreviewActivity.onLoadingStateChanged(AiProfileResultPreviewActivity.this, (Integer) obj);
            }
        });

        getViewModel().observeEvents(this, new Observer() {
            @Override
            public final void onChanged(Object obj) {
                AiProfileResultPreviewActivity.onUiEvent(AiProfileResultPreviewActivity.this, (PreviewEvent) obj);
            }
        });
    }

    /**
     * Replaces the pager's whole data set with the list the view model sends.
     */
    private static final void applyResultList(AiProfileResultPreviewActivity aiProfileResultPreviewActivity, List list) {
        Intrinsics.checkNotNullParameter(aiProfileResultPreviewActivity, "this$0");
        AiResultPreviewAdapter aiResultPreviewAdapter = aiProfileResultPreviewActivity.adapter;
        if (aiResultPreviewAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            aiResultPreviewAdapter = null;
        }
        aiResultPreviewAdapter.setData(list);
    }

    private final AiProfileResultPreviewActivityVM getViewModel() {
        return (AiProfileResultPreviewActivityVM) viewModel.getValue();
    }

    /**
     * Pages are separated by a 10 dp margin transformer. The page callback is registered last,
     * after the adapter is attached, so only pages of this adapter are reported.
     */
    private final void setupPager() {
        adapter = new AiResultPreviewAdapter();
        ActivityAiProfileResultPreviewBinding binding = r;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("r");
            binding = null;
        }

        binding.viewPager.setPageTransformer(new MarginPageTransformer(DensityUtil.dpToPx(10.0f)));
        ActivityAiProfileResultPreviewBinding binding2 = r;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("r");
            binding2 = null;
        }

        ViewPager2 viewPager2 = binding2.viewPager;
        AiResultPreviewAdapter aiResultPreviewAdapter = adapter;
        if (aiResultPreviewAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            aiResultPreviewAdapter = null;
        }

        viewPager2.setAdapter(aiResultPreviewAdapter);
        ActivityAiProfileResultPreviewBinding binding3 = r;
        if (binding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("r");
            binding3 = null;
        }

        binding3.viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    private static final void onIndexChanged(AiProfileResultPreviewActivity aiProfileResultPreviewActivity, Integer index) {
        Intrinsics.checkNotNullParameter(aiProfileResultPreviewActivity, "this$0");
        Intrinsics.checkNotNullExpressionValue(index, "index");
        // Unboxes the index; a null value fails the check above before it gets here.
        aiProfileResultPreviewActivity.updatePageState(index.intValue());
    }

    /**
     * Mode 2 shows secondModeView. Mode 1 shows firstModeView and switches the adapter into
     * preview mode. Null or any other value changes nothing. Switching modes hides the other
     * mode's view.
     */
    private static final void onLoadingStateChanged(AiProfileResultPreviewActivity aiProfileResultPreviewActivity, Integer mode) {
        Intrinsics.checkNotNullParameter(aiProfileResultPreviewActivity, "this$0");
        if (mode == null || mode.intValue() != 2) {
            if (mode != null && mode.intValue() == 1) {
                ActivityAiProfileResultPreviewBinding binding = aiProfileResultPreviewActivity.r;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("r");
                    binding = null;
                }

                binding.firstModeView.setVisibility(View.VISIBLE);
                binding.secondModeView.setVisibility(View.GONE);
                AiResultPreviewAdapter aiResultPreviewAdapter = aiProfileResultPreviewActivity.adapter;
                if (aiResultPreviewAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    aiResultPreviewAdapter = null;
                }

                aiResultPreviewAdapter.setPreviewMode(true);
                return;
            }

            return;
        }

        ActivityAiProfileResultPreviewBinding binding3 = aiProfileResultPreviewActivity.r;
        if (binding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("r");
            binding3 = null;
        }

        binding3.secondModeView.setVisibility(View.VISIBLE);
        binding3.firstModeView.setVisibility(View.GONE);
        AiResultPreviewAdapter previewAdapter = aiProfileResultPreviewActivity.adapter;
        if (previewAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            previewAdapter = null;
        }

        previewAdapter.setPreviewMode(false);
    }

    private static final void onUiEvent(AiProfileResultPreviewActivity aiProfileResultPreviewActivity, PreviewEvent previewEvent) {
        Intrinsics.checkNotNullParameter(aiProfileResultPreviewActivity, "this$0");
        // Close ends the activity; the other events act on views.
        if (previewEvent instanceof PreviewEvent.Close) {
            aiProfileResultPreviewActivity.finish();
        } else if (previewEvent instanceof PreviewEvent.PageSelected) {
            ActivityAiProfileResultPreviewBinding binding = aiProfileResultPreviewActivity.r;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("r");
                binding = null;
            }

            // Both page events jump to the page without animation. If this moves the pager,
            // ViewPager2 reports the new position through pageChangeCallback, which hands it back
            // to the view model.
            binding.viewPager.setCurrentItem(((PreviewEvent.PageSelected) previewEvent).getIndex(), false);
            PreviewEvent.PageSelected pageSelected = (PreviewEvent.PageSelected) previewEvent;
            // PageSelected switches to the number counter, which hides the dot row.
            aiProfileResultPreviewActivity.showPageCounter(pageSelected.getIndex(), pageSelected.getCount());
        } else if (previewEvent instanceof PreviewEvent.PageChanged) {
            ActivityAiProfileResultPreviewBinding binding2 = aiProfileResultPreviewActivity.r;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("r");
                binding2 = null;
            }

            binding2.viewPager.setCurrentItem(((PreviewEvent.PageChanged) previewEvent).getIndex(), false);
            PreviewEvent.PageChanged pageChanged = (PreviewEvent.PageChanged) previewEvent;
            // PageChanged rebuilds the dot row for the given count instead of showing the counter.
            aiProfileResultPreviewActivity.buildIndicators(pageChanged.getIndex(), pageChanged.getCount());
        } else if (previewEvent instanceof PreviewEvent.ToolbarVisibility) {
            ActivityAiProfileResultPreviewBinding binding3 = aiProfileResultPreviewActivity.r;
            if (binding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("r");
                binding3 = null;
            }

            binding3.toolbarLayout.setVisibility(((PreviewEvent.ToolbarVisibility) previewEvent).isVisible() ? View.VISIBLE : View.GONE);
        } else if (previewEvent instanceof PreviewEvent.LoadingState) {
            // Any other event type is ignored.
            aiProfileResultPreviewActivity.toggleLoading(((PreviewEvent.LoadingState) previewEvent).isShowing());
        }
    }

    /**
     * Requests that repeat the current state do nothing. Hiding with no dialog is a no-op, and
     * showing while a dialog exists creates no second one. Clearing the field after dismiss lets
     * the next show build a fresh dialog.
     */
    private final void toggleLoading(boolean show) {
        if (!show) {
            LoadingDialog dialog = loadingDialog;
            if (dialog != null) {
                dialog.dismiss();
                loadingDialog = null;
            }

        } else if (loadingDialog == null) {
            LoadingDialog dialog = new LoadingDialog(this, false);
            loadingDialog = dialog;
            Intrinsics.checkNotNull(dialog);
            dialog.showDialog();
        }
    }

    /**
     * Takes the total from the adapter's current item count, so the counter reflects whatever list
     * applyResultList last set.
     */
    private final void updatePageState(int index) {
        AiResultPreviewAdapter aiResultPreviewAdapter = adapter;
        if (aiResultPreviewAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            aiResultPreviewAdapter = null;
        }

        // The counter text only changes if it is already visible, while the dots are always
        // updated; with no dots built, updateIndicator changes nothing.
        updateCounter(index, aiResultPreviewAdapter.getItemCount());
        updateIndicator(index);
    }

    /**
     * Writes a one-based position: index 0 of 4 gives "1/4", and index 3 gives "4/4". Nothing is
     * written while the counter is hidden, so switching it on requires a later call such as
     * showPageCounter to fill it.
     */
    private final void updateCounter(int index, int total) {
        ActivityAiProfileResultPreviewBinding binding = r;
        ActivityAiProfileResultPreviewBinding binding2 = null;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("r");
            binding = null;
        }

        if (binding.counterText.getVisibility() == View.VISIBLE) {
            ActivityAiProfileResultPreviewBinding binding3 = r;
            if (binding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("r");
            } else {
                binding2 = binding3;
            }

            binding2.counterText.setText((index + 1) + "/" + total);
        }
    }

    /**
     * INVISIBLE keeps the dot row's space in the layout, so the page does not shift when the
     * counter replaces the dots.
     */
    private final void showPageCounter(int index, int total) {
        ActivityAiProfileResultPreviewBinding binding = r;
        ActivityAiProfileResultPreviewBinding binding2 = null;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("r");
            binding = null;
        }

        binding.counterText.setVisibility(View.VISIBLE);
        ActivityAiProfileResultPreviewBinding binding3 = r;
        if (binding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("r");
        } else {
            binding2 = binding3;
        }

        binding2.pointLayout.setVisibility(View.INVISIBLE);
        updateCounter(index, total);
    }

    /**
     * Clears old dots first so that repeated PageChanged events do not add to the row. For total 3
     * this adds three wrap-content images (-2 is WRAP_CONTENT) with 2.5 dp on each side, giving 5
     * dp between neighbours, and then marks the current one. A total of 0 leaves the row empty.
     */
    private final void buildIndicators(int index, int total) {
        ActivityAiProfileResultPreviewBinding binding = r;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("r");
            binding = null;
        }

        binding.pointContainer.removeAllViews();
        for (int i = 0; i < total; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            imageView.setImageResource(R.drawable.selector_ai_preview_point);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
            int margin = DensityUtil.dpToPx(2.5f);
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
            ActivityAiProfileResultPreviewBinding binding3 = r;
            if (binding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("r");
                binding3 = null;
            }

            binding3.pointContainer.addView(imageView, layoutParams);
        }

        updateIndicator(index);
    }

    /**
     * Marks only the child whose position equals index as selected, so the selector drawable shows
     * it as current. With three dots and index 1, only the middle dot is selected. An index
     * outside the row selects none.
     */
    private final void updateIndicator(int index) {
        ActivityAiProfileResultPreviewBinding binding = r;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("r");
            binding = null;
        }
        int childCount = binding.pointContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ActivityAiProfileResultPreviewBinding binding2 = r;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("r");
                binding2 = null;
            }
            View childAt = binding2.pointContainer.getChildAt(i);
            childAt.setSelected(index == i);
            // Asks for a new layout after the selection change, in case the selected drawable has
            // a different size.
            childAt.requestLayout();
        }
    }

    private final void init() {
        long longExtra = getIntent().getLongExtra("profile_prj_key", -1L);
        int intExtra = getIntent().getIntExtra("index_key", 0);
        // Looks the project up by the id from the intent. A missing project and a project with no
        // result list are treated alike.
        final AiPrj prj = AiProjectRepository.instance.getPrj(longExtra);
        if ((prj == null ? null : prj.getResList()) == null) {
            // On failure the activity shows an error toast and closes before any observer,
            // listener or pager is set up.
            ToastUtil.show(R.string.error);
            finish();
            return;
        }

        // aiPrj is assigned before the listeners that read it are bound.
        aiPrj = prj;
        observeViewModel();
        bindClickListeners();
        setupPager();
        // The view model gets the project and the starting index only after the pager and its
        // adapter exist, so the values it sends back have a target.
        getViewModel().setPrj(prj, intExtra);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActivityAiProfileResultPreviewBinding binding = ActivityAiProfileResultPreviewBinding.inflate(getLayoutInflater());
        // Throws at once if inflate returned null, so the null branch below is never reached.
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(layoutInflater)");
        r = binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("r");
            binding = null;
        }

        setContentView(binding.getRoot());
        // Layout must be set before init, because init and everything it calls reach views through
        // r.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports every resume of this screen to the statistics manager.
        StatisticsManager.getInstance().onActivityResume(this);
    }
}
