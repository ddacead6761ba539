/*
 * Follows the QR scan path from the main screen's scan icon: ScanningMain starts
 * MipcaActivityCapture for a result, the capture screen opens its camera when the preview surface
 * is created and decodes preview frames, and ScanningMain turns the returned text into a live
 * channel or a toast. scan drives each step by hand: it creates the surface, reads the private
 * camera field by reflection, feeds a blank frame and then one drawn from a QR code, and passes
 * the result back. The two tests differ only in the scanned code.
 */
package com.cyvelix.lntv.utils;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyvelix.lntv.AppTest;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.activity.LiveFinalActivity;
import com.cyvelix.lntv.activity.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanningMainTest extends AppTest {

	/** Opens the scanner from the scan icon, shows the camera a QR code of the text and hands its answer back. */
	private ScanningMain scan(String text) throws Exception {
		MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		main.findViewById(R.id.main_erwei_imageview).performClick();
		ScanningMain scanning = (ScanningMain) next(main);
		// The same request intent is needed again later, for receiveResult.
		Intent request = shadowOf(scanning).getNextStartedActivity();
		MipcaActivityCapture capture = start(MipcaActivityCapture.class, request);
		// Each registered surface callback is called by hand, and the capture screen must then
		// open the camera and start its preview.
		for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) capture.findViewById(R.id.preview_view))
				.getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(null);
		}
		// camera is private, so it is read by reflection; renaming the field breaks this test.
		Field field = MipcaActivityCapture.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
		assertTrue(shadowOf(camera).isPreviewing());

		Camera.Size size = camera.getParameters().getPreviewSize();
		// width*height*3/2 is an NV21 frame, one luminance byte per pixel plus half as many chroma
		// bytes; 640x480 gives 460800.
		byte[] blank = new byte[size.width * size.height * 3 / 2];
		// A flat grey frame holds no code, so the capture screen must stay open.
		Arrays.fill(blank, (byte) 128);
		shadowOf(camera).invokePreviewCallback(blank);
		assertFalse(capture.isFinishing());

		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		byte[] frame = blank.clone();
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Only the luminance plane is drawn, 0 for set modules and 255 elsewhere, while
				// the chroma bytes stay 128.
				frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// A decoded frame must finish the capture screen, release the camera and set RESULT_OK.
		assertTrue(capture.isFinishing());
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		shadowOf(scanning).receiveResult(request, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		return scanning;
	}

	@Test
	public void channelCodeOpensThatChannel() throws Exception {
		// The lnds code must start the live screen for channel 2 with its guid and title, then
		// finish ScanningMain.
		ScanningMain scanning = scan("http://qr.broadcaster.example/2dcode/info.jsp?code=lnds");
		Intent live = shadowOf(scanning).getNextStartedActivity();
		assertEquals(LiveFinalActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("2", live.getStringExtra("liveid"));
		assertEquals("1388055437954", live.getStringExtra("guid"));
		assertEquals("辽宁都市", live.getStringExtra("title"));
		assertTrue(scanning.isFinishing());
	}

	@Test
	public void unknownCodeToastsAndCloses() throws Exception {
		// An unknown code toasts and finishes without starting anything.
		ScanningMain scanning = scan("http://qr.broadcaster.example/2dcode/info.jsp?code=unknown");
		assertEquals("暂无该频道的……", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(scanning).getNextStartedActivity());
		assertTrue(scanning.isFinishing());
	}
}
