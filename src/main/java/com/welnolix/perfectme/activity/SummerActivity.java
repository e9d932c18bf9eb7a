package com.welnolix.perfectme.activity;

import android.os.Bundle;

import com.welnolix.perfectme.databinding.ActivitySummerBinding;
import com.welnolix.video.activity.BasicsActivity;

/**
 * Summer event page opened by the home "Summer" item. Plain form: shows its layout.
 */
public class SummerActivity extends BasicsActivity {

    private ActivitySummerBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySummerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
    }
}
