/*
 * Full-screen viewer: a plain ImageView on black fits the whole picture inside the screen. It
 * loads the IMAGE_URI extra through the shared ImageLoader, so the loader must already be
 * initialised, as SplashActivity.initImageLoader does.
 */
package in.evnenia.boxofficeindia.detail;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the image of the "IMAGE_URI" extra full screen.
 */
public class FullImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(image);
		// The call uses the loader's configured default options rather than ListFeedAdapter's
		// OPTIONS, so the dummy placeholder is not applied here.
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("IMAGE_URI"), image);
	}
}
