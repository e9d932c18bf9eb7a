/*
 * Shows the ActivityTestBinding layout; binding is assigned in onCreate, so reading it before then
 * throws UninitializedPropertyAccessException.
 */
package com.welnolix.perfectme.activity

import android.os.Bundle
import android.view.LayoutInflater
import com.welnolix.perfectme.databinding.ActivityTestBinding
import com.welnolix.video.activity.BasicsActivity

class TestActivity : BasicsActivity() {

    lateinit var binding: ActivityTestBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTestBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
    }
}
