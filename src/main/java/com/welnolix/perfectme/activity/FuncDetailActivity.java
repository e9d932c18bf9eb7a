package com.welnolix.perfectme.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welnolix.perfectme.databinding.ActivityFuncDetailBinding;
import com.welnolix.video.activity.BasicsActivity;

/**
 * Detail page of one home function group ("FuncPage" items). Plain form: shows its layout; the
 * group id travels as the "func_id" extra.
 */
public class FuncDetailActivity extends BasicsActivity {

    private ActivityFuncDetailBinding binding;

    public static void start(Context context, String funcId) {
        Intent intent = new Intent(context, FuncDetailActivity.class);
        // The key must match the one the reader uses; this screen doesn't read it.
        intent.putExtra("func_id", funcId);
        // Unlike AgreementActivity, no NEW_TASK flag is added, so the context should be an
        // Activity.
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only inflates the layout; func_id is not read here.
        binding = ActivityFuncDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
    }
}
