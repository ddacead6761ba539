// Stand-in for Vitamio's VideoView, a video renderer: it draws nothing and keeps the address, the
// play/pause state and the position. Once an address is set it reports buffering start and end to
// its OnInfoListener on the main thread, as a player does when the stream is ready.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView {

	private final MediaPlayer player = new MediaPlayer();
	private MediaPlayer.OnInfoListener onInfoListener;
	private Uri uri;
	private boolean playing;
	private long position;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		onInfoListener = l;
	}

	/** The stand-in stream never ends, so there is no completion to report. */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	public void setVideoURI(Uri uri) {
		this.uri = uri;
		playing = false;
		position = 0;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(info(MediaPlayer.MEDIA_INFO_BUFFERING_START));
		handler.post(info(MediaPlayer.MEDIA_INFO_BUFFERING_END));
	}

	private Runnable info(final int what) {
		return new Runnable() {
			public void run() {
				if (onInfoListener != null)
					onInfoListener.onInfo(player, what, 0);
			}
		};
	}

	public boolean hasVideoURI() {
		return uri != null;
	}

	public void start() {
		if (uri != null)
			playing = true;
	}

	public void pause() {
		playing = false;
	}

	/** Nothing was released on pause, so there is nothing to reopen. */
	public void resume() {
	}

	public void stopPlayback() {
		uri = null;
		playing = false;
		position = 0;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void seekTo(long msec) {
		position = msec;
	}

	public long getCurrentPosition() {
		return position;
	}

	/** The length of the stream is unknown to the stand-in. */
	public long getDuration() {
		return 0;
	}

	/** The stand-in draws no picture to lay out. */
	public void setVideoLayout(int layout, float aspectRatio) {
	}
}
