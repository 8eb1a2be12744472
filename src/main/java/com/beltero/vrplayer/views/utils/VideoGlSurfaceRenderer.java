package com.beltero.vrplayer.views.utils;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.beltero.vrplayer.utils.videoprojections.GlobalOptions;
import com.beltero.vrplayer.utils.videoprojections.Projection;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.hitlabnz.sensor_fusion_demo.orientationProvider.OrientationProvider;

/**
 * Draws the decoder's frames (an external OES texture) on the active projection: one view in
 * full-screen mode (1), one per eye side by side in half-screen mode (0). The SurfaceTexture the
 * decoder draws into is made detached from GL, so it exists before the GL thread runs; its
 * listener hears of each new one on the main thread.
 */
public class VideoGlSurfaceRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
	/** Stereo projections hold the left-eye copy at x+1024 and the right-eye copy at x-1024. */
	private static final float EYE_OFFSET = 1024f;
	private static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;\nuniform mat4 uSTMatrix;\n"
			+ "attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\n"
			+ "void main() {\n  gl_Position = uMVPMatrix * aPosition;\n  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n}\n";
	private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
			+ "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\n"
			+ "void main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n";

	public interface OnSurfaceTexturePreparedListener {
		void onSurfaceTexturePrepared(VideoGlSurfaceRenderer r);
	}

	private OrientationProvider mOrientationProvider;
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	private OnSurfaceTexturePreparedListener mPreparedListener;
	private SurfaceTexture mSurfaceTexture;
	private boolean mAttached;
	private boolean mFrameAvailable;
	private int mProgram, maPosition, maTextureCoord, muMVPMatrix, muSTMatrix;
	private volatile Projection mProjection;
	private int mWidth, mHeight;
	private int mSensorSign = 1;
	private boolean mHasGyro = true;
	private int mWatchingMode;
	private int mScreenMode;
	private int mUserIpd;
	private int mVideoScreenDistance;
	private float mVideoAspectRatio;
	private boolean mCalibrate = true;
	private final float[] mAngles = new float[3], mCalibration = new float[3];
	private final float[] mSTMatrix = new float[16], mProjectionMatrix = new float[16], mViewMatrix = new float[16],
			mModelMatrix = new float[16], mTempMatrix = new float[16], mMVPMatrix = new float[16];

	public VideoGlSurfaceRenderer(Context context, OrientationProvider orientationProvider) {
		mOrientationProvider = orientationProvider;
		// The screen size stands in for the view's until onSurfaceChanged gives the real one.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
		Matrix.setIdentityM(mSTMatrix, 0);
		createSurfaceTexture();
	}

	private synchronized void createSurfaceTexture() {
		if (mSurfaceTexture != null) {
			mSurfaceTexture.release();
		}
		mSurfaceTexture = new SurfaceTexture(false);
		mSurfaceTexture.setOnFrameAvailableListener(this);
		mAttached = false;
		mFrameAvailable = false;
	}

	/** A new video surface for a new player; the listener is told on the main thread. */
	public void newSurfaceTexture() {
		createSurfaceTexture();
		notifyPrepared();
	}

	private void notifyPrepared() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPreparedListener != null) {
					mPreparedListener.onSurfaceTexturePrepared(VideoGlSurfaceRenderer.this);
				}
			}
		});
	}

	/** The surface already exists, so the new listener hears of it straight away. */
	public void setOnSurfaceTexturePreparedListener(OnSurfaceTexturePreparedListener listener) {
		mPreparedListener = listener;
		notifyPrepared();
	}

	public synchronized SurfaceTexture getSurfaceTexture() {
		return mSurfaceTexture;
	}

	@Override
	public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
		mFrameAvailable = true;
	}

	public void setSensorSign(int sign) {
		mSensorSign = sign;
	}

	/** The next heading read becomes straight ahead. */
	public void calibrate() {
		mCalibrate = true;
	}

	public int getScreenWidthHalf() {
		return mWidth / 2;
	}

	public float getHalfSceenAspectRatio() {
		return (mWidth / 2f) / mHeight;
	}

	public float getSceenAspectRatio() {
		return (float) mWidth / mHeight;
	}

	/** Pixels each eye's view moves towards the middle (negative: outwards). */
	public void setUserIpd(int ipd) {
		mUserIpd = ipd;
	}

	/** -50..0: how far behind its place the plane screen is pushed, in tenths. */
	public void setVideoScreenDistance(int distance) {
		mVideoScreenDistance = distance;
	}

	public void setHasGyro(boolean hasGyro) {
		mHasGyro = hasGyro;
	}

	/** Mode 0 is a fixed screen; the others follow the head. */
	public void setWatchingMode(int mode) {
		mWatchingMode = mode;
	}

	public void setScreenMode(int mode) {
		mScreenMode = mode;
	}

	/** The plane's height over width as seen in one view (0 until the video size is known). */
	public void setVideoAspectRatio(float ratio) {
		mVideoAspectRatio = ratio;
	}

	public void setProjection(Projection projection) {
		mProjection = projection;
	}

	@Override
	public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(mProgram);
		maPosition = GLES20.glGetAttribLocation(mProgram, "aPosition");
		maTextureCoord = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
		muMVPMatrix = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
		muSTMatrix = GLES20.glGetUniformLocation(mProgram, "uSTMatrix");
		// A surface attached to a lost context cannot be used again: the player gets a new one.
		if (mAttached) {
			newSurfaceTexture();
		}
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		synchronized (this) {
			if (!mAttached) {
				int[] textures = new int[1];
				GLES20.glGenTextures(1, textures, 0);
				mSurfaceTexture.attachToGLContext(textures[0]);
				GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
				GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				mAttached = true;
			}
			if (mFrameAvailable) {
				mSurfaceTexture.updateTexImage();
				mSurfaceTexture.getTransformMatrix(mSTMatrix);
				mFrameAvailable = false;
			}
		}
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		Projection projection = mProjection;
		if (projection == null) {
			return;
		}
		GLES20.glUseProgram(mProgram);
		GLES20.glUniformMatrix4fv(muSTMatrix, 1, false, mSTMatrix, 0);
		updateViewMatrix();
		if (mScreenMode == 0) {
			drawEye(projection, 0, mWidth / 2, -1);
			drawEye(projection, mWidth / 2, mWidth / 2, 1);
		} else {
			drawEye(projection, 0, mWidth, 0);
		}
	}

	private void updateViewMatrix() {
		Matrix.setIdentityM(mViewMatrix, 0);
		if (!mHasGyro || mWatchingMode == 0 || mOrientationProvider == null) {
			return;
		}
		mOrientationProvider.getEulerAngles(mAngles);
		if (mCalibrate) {
			System.arraycopy(mAngles, 0, mCalibration, 0, 3);
			mCalibrate = false;
		}
		// The head's turn undone, for the phone held in landscape (sign 1: its top to the left, -1:
		// to the right). Angles are azimuth, pitch, roll in radians as SensorManager.getOrientation
		// gives them (device = Rz(-azimuth) Rx(-pitch) Ry(roll) in east-north-up axes), so the view
		// is: screen from device axes, Ry(-roll) Rx(pitch), the world's up made the view's y (Rx(90)),
		// then the heading. Only the heading counts from the calibration: the horizon stays level.
		Matrix.rotateM(mViewMatrix, 0, 90f * mSensorSign, 0f, 0f, 1f);
		Matrix.rotateM(mViewMatrix, 0, (float) -Math.toDegrees(mAngles[2]), 0f, 1f, 0f);
		Matrix.rotateM(mViewMatrix, 0, (float) Math.toDegrees(mAngles[1]) + 90f, 1f, 0f, 0f);
		Matrix.rotateM(mViewMatrix, 0, (float) Math.toDegrees(mAngles[0] - mCalibration[0]) - 90f * mSensorSign, 0f, 1f, 0f);
	}

	/** eye: -1 left, 1 right, 0 the single full-screen view (which shows the left-eye copy). */
	private void drawEye(Projection projection, int x, int width, int eye) {
		GLES20.glViewport(x - eye * mUserIpd, 0, width, mHeight);
		boolean plane = projection.getProjectionMode() == GlobalOptions.PROJECTION_PLANE;
		// The plane gets a square frustum: its height is set by the aspect ratio the controller
		// gives, which already counts the view's shape.
		Matrix.perspectiveM(mProjectionMatrix, 0, 90f, plane ? 1f : (float) width / mHeight, 0.1f, 100f);
		Matrix.setIdentityM(mModelMatrix, 0);
		if (plane) {
			Matrix.translateM(mModelMatrix, 0, 0f, 0f, mVideoScreenDistance / 10f - 1f);
			Matrix.scaleM(mModelMatrix, 0, 1f, mVideoAspectRatio > 0 ? mVideoAspectRatio : 1f, 1f);
		}
		int first = 0;
		int count = projection.getVerticesLength();
		if (projection.isStereoscopic()) {
			count /= 2;
			if (eye > 0) {
				first = count;
			}
			Matrix.translateM(mModelMatrix, 0, eye > 0 ? EYE_OFFSET : -EYE_OFFSET, 0f, 0f);
		}
		Matrix.multiplyMM(mTempMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mTempMatrix, 0);
		GLES20.glUniformMatrix4fv(muMVPMatrix, 1, false, mMVPMatrix, 0);
		FloatBuffer vertices = projection.getVertexBuffer();
		vertices.position(first * 3);
		GLES20.glVertexAttribPointer(maPosition, 3, GLES20.GL_FLOAT, false, 0, vertices);
		GLES20.glEnableVertexAttribArray(maPosition);
		FloatBuffer uvs = projection.getUvBuffer();
		uvs.position(first * 2);
		GLES20.glVertexAttribPointer(maTextureCoord, 2, GLES20.GL_FLOAT, false, 0, uvs);
		GLES20.glEnableVertexAttribArray(maTextureCoord);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, count);
	}
}
