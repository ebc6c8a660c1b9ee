package renvolia.mobile.app;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

/**
 * Plays a session recording. Extras: fileUrlKey (String), conferenceID (int), ceCreditID (String).
 */
public class ADDViewVideoActivity extends Activity
{
	public static final String FILE_URI_PATH = "fileUrlKey";

	VideoView _videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String url = getIntent().getStringExtra(FILE_URI_PATH);
		// A missing url, or one shorter than two characters, counts as unloadable and closes the
		// activity after the toast.
		if (url == null || url.length() < 2) {
			Toast.makeText(this, "Error: could not load file.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		FrameLayout frame = new FrameLayout(this);
		frame.setBackgroundColor(Color.BLACK);
		_videoView = new VideoView(this);
		// WRAP_CONTENT height with CENTER gravity keeps the video vertically centred on the black
		// frame.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		frame.addView(_videoView, params);
		setContentView(frame);

		MediaController controller = new MediaController(this);
		controller.setAnchorView(_videoView);
		_videoView.setMediaController(controller);
		_videoView.setVideoURI(Uri.parse(url));
		_videoView.requestFocus();
		// start() only records the wish to play; VideoView begins playback once the source is
		// prepared.
		_videoView.start();
	}
}
