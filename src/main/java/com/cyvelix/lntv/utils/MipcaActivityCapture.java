/*
 * Scans QR codes from the camera preview. onResume opens the camera and registers this activity
 * for frames, while the surface callbacks track hasSurface. The preview starts from whichever of
 * onResume or surfaceCreated runs second, because it needs both a camera and a surface. Each frame
 * goes to onPreviewFrame: a failed decode waits for the next frame, and the first success releases
 * the camera and finishes with the decoded text as the result. onPause releases the camera.
 */
package com.cyvelix.lntv.utils;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.cyvelix.lntv.R;

import java.io.IOException;

/**
 * Shows the camera preview and decodes its frames as QR codes; the first code found is returned
 * to the caller as extra "result".
 */
public class MipcaActivityCapture extends Activity implements
		SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed, so onResume knows whether a surface
	 * already exists.
	 */
	private boolean hasSurface = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			// Cleared before release so that no further frame reaches onPreviewFrame.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Nulling makes a second release a no-op and keeps surfaceCreated from starting a
			// preview.
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * Decodes one NV21 frame at the camera's preview size; its luminance plane comes first.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				size.width, size.height, 0, 0, size.width, size.height, false);
		Result result;
		try {
			result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 未识别到二维码，等待下一帧
			return;
		}
		// Releasing first stops the frame callbacks, so only one result is delivered.
		releaseCamera();
		Intent intent = new Intent();
		intent.putExtra("result", result.getText());
		setResult(RESULT_OK, intent);
		finish();
	}
}
