/*
 * Shows the finished results of one AI profile project in a two-column grid, with a bottom panel
 * for unlocking, saving or retrying. On create it looks up the project by the id passed in the
 * intent, and finishes with an error toast if the project or its result list is missing. It then
 * wires view model observers, the recycler and the click listeners, and only after that hands the
 * project to the view model. From then on the view model drives the screen. Project updates refill
 * the adapter, progress states set the panel and lock the grid, and one-off events open the
 * preview, show dialogs, start a new task or close the screen.
 */
package com.welnolix.perfectme.activity.ai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelLazy;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.adapter.ai.AiResultAdapter;
import com.welnolix.perfectme.aiprofile.vm.AiProfileResultActivityVM;
import com.welnolix.perfectme.aiprofile.vm.event.ProfileResultEvent;
import com.welnolix.perfectme.bean.ai.AiPrj;
import com.welnolix.perfectme.bean.ai.AiResultInfo;
import com.welnolix.perfectme.data.UserManager;
import com.welnolix.perfectme.databinding.ActivityAiProfileResultBinding;
import com.welnolix.perfectme.dialog.ConfirmDialog;
import com.welnolix.perfectme.dialog.PriceDialog;
import com.welnolix.perfectme.dialog.ProcessDialog;
import com.welnolix.perfectme.manager.AiProjectRepository;
import com.welnolix.perfectme.manager.AiResultActionHelper;
import app.util7.DensityUtil;
import app.util6.ToastUtil;
import com.welnolix.video.activity.BasicsActivity;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Reflection;

public final class AiProfileResultActivity extends BasicsActivity {

    /**
     * Entry point for other screens; its start method writes the project id under the key that
     * init reads.
     */
    public static final Launcher launcher = new Launcher(null);
    private AiPrj aiPrj;
    private ActivityAiProfileResultBinding binding;

    private final Lazy viewModel;

    private AiResultAdapter adapter;
    private ProcessDialog processDialog;
    private PriceDialog priceDialog;
    /**
     * State 1 shows the formatted paid price, and state 2 shows a one-time free offer for VIP
     * users. Both lock the grid. Any other value, null included, shows only the retry button and
     * pads the list bottom by 80dp so the last items clear the button.
     */
    private void applyState(Integer state) {
        if (state != null && state == 1) {
            binding.bottomPanel.setVisibility(View.VISIBLE);
            binding.priceTip.setVisibility(View.VISIBLE);
            binding.tvGet.setText(String.format(getString(R.string.get_for_ai_profile_price),
                    UserManager.getInstance().getAiProfilePrice()));
            adapter.setLocked(true);
        } else if (state != null && state == 2) {
            binding.bottomPanel.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the tip's space, so the panel layout does not shift
            // between states.
            binding.priceTip.setVisibility(View.INVISIBLE);
            binding.vipTip.setVisibility(View.GONE);
            binding.tvGet.setText(getString(R.string.free_for_vip_once));
            adapter.setLocked(true);
        } else {
            binding.btnRetry.setVisibility(View.VISIBLE);
            adapter.setBottomPadding(DensityUtil.dp2px(80.0f));
        }
    }

    private void init() {

        // A missing extra yields -1, and the repository lookup then decides whether the screen can
        // continue.
        final long passedPrjId = getIntent().getLongExtra("profile_prj_key",-1);
        final AiPrj prj = AiProjectRepository.INSTANCE.getProject(passedPrjId);
        if (prj == null || prj.getResList() == null) {
            ToastUtil.show(R.string.error);
            finish();
            return;
        }

        aiPrj = prj;
        // The project is marked viewed only after it has passed the null checks above.
        AiProjectRepository.INSTANCE.markViewed(passedPrjId);

        observeViewModel();
        initRecycler();
        bindClickListeners();

        // This runs last so that the adapter, observers and listeners all exist before the view
        // model can publish anything, because onProfileLoaded and applyState both use the adapter.
        this.getViewModel().init(prj);
    }



    private AiProfileResultActivityVM getViewModel() {
         return (AiProfileResultActivityVM) viewModel.getValue();
    }


    private void bindClickListeners() {
        binding.btnSave.setOnClickListener(view -> getViewModel().onSaveClick(this));

        binding.tvGet.setOnClickListener(view ->
                getViewModel().onGetClick(this)
        );

        binding.btnRetry.setOnClickListener(view -> {
            // The helper is told about the retry before the view model handles it.
            AiResultActionHelper.INSTANCE.onRetryClick(aiPrj);
            this.getViewModel().onRetryClick();
        });

        binding.btnBack.setOnClickListener(view -> getViewModel().onBack());

    }

    private void initRecycler() {
        adapter = new AiResultAdapter();
        adapter.setOnItemClickListener(new Function1<AiResultInfo, Unit>() {
            @Override
            public Unit invoke(AiResultInfo i) {
                getViewModel().onItemClick(i);
                return Unit.INSTANCE;
            }
        });
        // The second argument, 1, is the vertical orientation. GAP_HANDLING_NONE stops items from
        // being moved between columns after layout.
        final StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, 1);
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

        binding.rvResult.setHasFixedSize(true);
        // With the item animator removed, data changes redraw the cells without any animation.
        binding.rvResult.setItemAnimator(null);
        binding.rvResult.setAdapter(adapter);
        binding.rvResult.setLayoutManager(manager);

    }

    private void observeViewModel() {
        getViewModel().observePrj(this, this::onProfileLoaded);
        getViewModel().observeProgress(this, state -> applyState(state));
        getViewModel().observeEvents(this, this::handleEvent);


    }

    private void onProfileLoaded(AiPrj updated) {
        adapter.setData(updated.getResList());
    }


    /**
     * Any event type not listed here is ignored.
     */
    private void handleEvent(ProfileResultEvent event) {
        if (event instanceof ProfileResultEvent.ShowPreview) {
            openPreview(((ProfileResultEvent.ShowPreview) event).getIndex());
        } else if (event instanceof ProfileResultEvent.Finish) {
            finish();
        } else if (event instanceof ProfileResultEvent.OpenRecentTasks) {
            startActivity(new Intent(AiProfileResultActivity.this, AiRecentTaskActivity.class));
        } else if (event instanceof ProfileResultEvent.ConfirmExitSample) {
            showExitSampleDialog();
        } else if (event instanceof ProfileResultEvent.ShowSaveButton) {
            // The helper is called on every save-button event, whether the badge is being shown or
            // hidden.
            AiResultActionHelper.INSTANCE.onSaveStateChanged(aiPrj);
            binding.saveBadge.setVisibility(((ProfileResultEvent.ShowSaveButton) event).getVisible() ? View.VISIBLE : View.GONE);
        } else if (event instanceof ProfileResultEvent.ShowProcessDialog) {
            setProcessDialogShown(((ProfileResultEvent.ShowProcessDialog) event).getShow());
        } else if (event instanceof ProfileResultEvent.ShowPriceDialog) {
            ProfileResultEvent.ShowPriceDialog priceEvent = (ProfileResultEvent.ShowPriceDialog) event;
            updatePriceDialog(priceEvent.getShow(), priceEvent.getTaskType(), priceEvent.getPrice());
        } else if (event instanceof ProfileResultEvent.StartProcessing) {
            startProcessing();
        }
    }


    private void showExitSampleDialog() {
        final AiProfileResultActivity ai = this;
        ConfirmDialog dialog = new ConfirmDialog(this,
                getString(R.string.aiprofile_exit_sample_result_title),
                getString(R.string.aiprofile_exit_sample_result_tip),
                new Function1<Boolean, Unit>() {
                    @Override
                    public Unit invoke(Boolean cancelled) {
                        // The callback gets true when the dialog was dismissed without choosing
                        // quit, so only the quit button leaves the sample.
                        if (!cancelled) {
                            ai.getViewModel().exitSample();
                        }
                        return Unit.INSTANCE;
                    }
                }
        );
        dialog.setFirstButtonText(getString(R.string.quit));
        dialog.setSecondButtonText(getString(R.string.no));
        dialog.show();
    }

    /**
     * Repeated show events do not stack dialogs. Hiding clears the field, so the next show builds
     * a fresh dialog.
     */
    private void setProcessDialogShown(boolean shown) {
        if (shown) {
            if (processDialog == null) {
                processDialog = new ProcessDialog(this);
                processDialog.showDialog();
            }
        } else {
            if (processDialog != null) {
                processDialog.dismissDialog();
                processDialog = null;
            }
        }
    }


    private void updatePriceDialog(boolean shown, int taskType, int price) {
        if (shown) {
            if (priceDialog == null) {
                // The price is read only when the dialog is created. Later show events pass only
                // the task type to update, and cancelling the dialog tells the view model to stop
                // saving.
                priceDialog = new PriceDialog(this, price, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        getViewModel().cancelSaving();
                        return Unit.INSTANCE;
                    }
                });
                priceDialog.show();
            }
            priceDialog.update(taskType);
        } else {
            if (priceDialog != null) {
                priceDialog.dismiss();
                priceDialog = null;
            }
        }
    }


    private void openPreview(int index) {
        AiProfileResultPreviewActivity.Companion
                .start(this, aiPrj.getId(), index);
    }


    private void startProcessing() {

        // The project is captured before the asynchronous call, and this screen closes only once
        // the repository reports the new task id.
        final AiPrj projectToProcess = aiPrj;
        AiProjectRepository.INSTANCE.createTask(projectToProcess, new Function1<Long, Unit>() {
            @Override
            public Unit invoke(Long id) {
                AiProfileProcessActivity.Companion.start(AiProfileResultActivity.this, id, 2);
                finish();
                return Unit.INSTANCE;
            }
        });

    }



    @Override
    public void onBackPressed() {
        getViewModel().onBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getViewModel().onResume();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAiProfileResultBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        init();
    }

    public static final class Launcher {
        private Launcher() {
        }

        public /* synthetic */ Launcher(DefaultConstructorMarker marker) {
            this();
        }

        public final void start(final Context context, final long prjId) {
            final Intent intent = new Intent(context, AiProfileResultActivity.class);
            intent.putExtra("profile_prj_key", prjId);
            context.startActivity(intent);
        }
    }

    /**
     * ViewModelLazy creates nothing here. The view model is fetched from the activity's store on
     * the first getValue, so the same instance is returned for the life of that store.
     */
    public AiProfileResultActivity() {
        viewModel = new ViewModelLazy
                <>(Reflection.getOrCreateKotlinClass(AiProfileResultActivityVM.class),
                new ViewModelStoreProvider(this),
                new ViewModelFactoryProvider(this));
    }
}
