package com.beltero.vrplayer.views;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.beltero.vrplayer.views.utils.VideoGlSurfaceRenderer;

import org.hitlabnz.sensor_fusion_demo.orientationProvider.OrientationProvider;

/**
 * GL ES 2 view that shows the video on the active projection, turned by the head orientation.
 */
public class VideoGlSurfaceView extends GLSurfaceView {
	private VideoGlSurfaceRenderer mRenderer;
	private boolean mPaused;

	public VideoGlSurfaceView(Context context, OrientationProvider orientationProvider) {
		super(context);
		setEGLContextClientVersion(2);
		mRenderer = new VideoGlSurfaceRenderer(context, orientationProvider);
		setRenderer(mRenderer);
	}

	public VideoGlSurfaceRenderer getRenderer() {
		return mRenderer;
	}

	@Override
	public void onPause() {
		super.onPause();
		mPaused = true;
	}

	/**
	 * After a pause the controller has built a new player, so the renderer makes a new video
	 * surface (and says so) before the GL thread starts again.
	 */
	@Override
	public void onResume() {
		if (mPaused) {
			mPaused = false;
			mRenderer.newSurfaceTexture();
		}
		super.onResume();
	}
}
