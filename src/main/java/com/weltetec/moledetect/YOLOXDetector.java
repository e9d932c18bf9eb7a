/*
 * Static wrapper around a native mole detector loaded when the class loads. initNet reads two
 * model assets through EncryptShaderUtil and hands them to native Init. detectMole runs Detect on
 * a bitmap, and releaseNet frees the model.
 */
package com.weltetec.moledetect;

import android.graphics.Bitmap;

import com.prilaren.utils.EncryptShaderUtil;

public class YOLOXDetector {
	
	public static DetectedObj[] detectMole(Bitmap bitmap) {
		return Detect(bitmap);
	}
	
	private native static boolean Init(byte[] param_b,byte[] bin_b);  //加载模型
	static {
		System.loadLibrary("yolox_detector");
	}
	private native static DetectedObj[] Detect(Bitmap bitmap);  //推理
	
	private native static void Release();  //释放模型
	
	public static synchronized boolean initNet() {
		byte[] param = EncryptShaderUtil.instance.getBinFromAsset("detect/model/model.param.bin");
		byte[] bin = EncryptShaderUtil.instance.getBinFromAsset("detect/model/model.bin");
		// If either asset is missing, Init is never called and the result is false.
		if (param != null && bin != null){
			return Init(param,bin);
		}
		return false;
	}
	
	public static void releaseNet() {
		Release();
	}
	
}
