package com.welnolix.perfectme.activity.pro;

import android.os.Bundle;

import com.welnolix.perfectme.databinding.ActivityProGuideBinding;
import com.welnolix.video.activity.BasicsActivity;

/**
 * Pro guide page opened from the home screen's start checks. Plain form: shows its layout; back
 * closes it.
 */
public class ProGuideActivity extends BasicsActivity {

    private ActivityProGuideBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityProGuideBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.ivBack.setOnClickListener(v -> finish());
    }
}
