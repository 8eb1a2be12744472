/*
 * Drives a VR video player by tying a media player, an OpenGL video view and the device motion
 * sensors to the host's lifecycle calls. The constructor sets up sensors, then the player, then
 * the view, whose surface-texture callback hands the player its source and output surface. Viewing
 * settings (watching mode, video format, screen mode, IPD, screen distance) are stored as int
 * preferences through PlayerPreferenceHelper.current and pushed to the view's renderer. The host
 * must call onResume, onPause and onDestroy; each resume after the first preparation builds a
 * fresh player that seeks back to the position saved on pause.
 */
package com.beltero.vrplayer.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

import com.beltero.vrplayer.MyIMediaPlayer;
import com.beltero.vrplayer.MyIjkMediaPlayer;
import com.beltero.vrplayer.SvrPlayerListener;
import com.beltero.vrplayer.VrPlayerConstants;
import com.beltero.vrplayer.utils.PlayerPreferenceHelper;
import com.beltero.vrplayer.utils.ShakeEventListener;
import com.beltero.vrplayer.utils.videoprojections.ProjectionFactory;
import com.beltero.vrplayer.views.VideoGlSurfaceView;
import com.beltero.vrplayer.views.utils.VideoGlSurfaceRenderer;

import org.hitlabnz.sensor_fusion_demo.orientationProvider.ImprovedOrientationSensor2Provider;
import org.hitlabnz.sensor_fusion_demo.orientationProvider.OrientationProvider;

public class VrPlayerController {
    /**
     * Must be an Activity: the orientation listener casts it to read the display rotation.
     */
    private Context mContext = null;
    private OrientationProvider mOrientationProvider = null;
    private ShakeEventListener mSensorListener = null;
    private SensorManager mSensorManager = null;
    private SensorEventListener mSensorEventListener = null;
    private MyIMediaPlayer mMediaPlayer = null;
    private int mMediaType = VrPlayerConstants.MEDIAPLAYER_TYPE_ANDROID;
    private ProjectionFactory mProjectionFactory;
    private VideoGlSurfaceView mVideoView = null;
    private String mMediaPath = "";
    private int mCurrentPos = 0;
    /**
     * Last display rotation passed on to the renderer; the orientation listener compares each
     * reading against it.
     */
    private int mSurfaceRotation = Surface.ROTATION_90;
    /**
     * Cleared in initSensor when the device has no gyroscope, and read once by setDefaultSettings.
     */
    private boolean mHasGyroSensor = true;
    private int mVideoFormat = VrPlayerConstants.VIDEO_FORMAT_MONO;
    /**
     * Read only by setConfig during construction, so the value written to preferences there is
     * this initial one.
     */
    public int mWatchingMode = VrPlayerConstants.USER_WATCHING_PANORAMIC;
    private int mScreenMode = 0; //0-halfscreen, 1-fullscreen
    /**
     * Video height divided by width, for example 1080 / 1920 = 0.5625; stays 0 until the first
     * nonzero video size arrives.
     */
    private float mVideoAspect = 0f;
    /**
     * Reset only in the constructor, so the aspect is measured once per controller and kept across
     * player rebuilds.
     */
    private boolean mHasVideoAspect = false;
    /**
     * Set true by the player's prepared callback and false whenever initMediaPlayer builds a new
     * player.
     */
    public boolean prepared = false;
    private SvrPlayerListener mListener;

    /**
     * The order of these steps matters: initGlSurfaceView needs mOrientationProvider from
     * initSensor, and setFirstLoadedSettings and setConfig need the view and renderer that
     * initGlSurfaceView creates.
     */
    public VrPlayerController(Context c, String path, SvrPlayerListener listener, int mediatype) {
        // The helper is constructed before any other step, and every later preference read or
        // write goes through PlayerPreferenceHelper.current.
        new PlayerPreferenceHelper(c);
        // Marks the player built here as the first one: onResume will not rebuild it, and its
        // first preparation will not seek.
        firsrInit = true;
        mHasVideoAspect = false;
        mListener = listener;
        mContext = c;
        mMediaPath = path;
        mMediaType = mediatype;
        initSensor();
        initMediaPlayer(mMediaType);
        initGlSurfaceView();
        setFirstLoadedSettings();
        setConfig();
    }

    /**
     * Once the first preparation has cleared firsrInit, every resume replaces the player with a
     * new one of the current mMediaType; its prepared callback then seeks to mCurrentPos.
     */
    public void onResume() {
        if (!firsrInit) {
            initMediaPlayer(mMediaType);
        }
        mVideoView.onResume();
        mOrientationProvider.start();
        // The shake listener is registered only here; its onShake callback does nothing.
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void onPause() {
        // Before preparation the player has no position to read, so mCurrentPos keeps its previous
        // value.
        if (prepared) {
            mCurrentPos = getCurrentPosition();

        }
        mVideoView.onPause();
        mMediaPlayer.onPause();
        mOrientationProvider.stop();
        mSensorManager.unregisterListener(mSensorListener);
        mSensorManager.unregisterListener(mSensorEventListener);
    }

    public void onDestroy() {
        mMediaPlayer.onDestroy();
        mOrientationProvider.stop();
        mSensorManager.unregisterListener(mSensorListener);
        mSensorManager.unregisterListener(mSensorEventListener);
    }

    /**
     * Records whether a gyroscope exists, installs the rotation listener and starts the fusion
     * orientation provider that the video view is built with.
     */
    private void initSensor() {
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscopeSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (gyroscopeSensor == null) mHasGyroSensor = false;
        mSensorEventListener = new SensorEventListener() {
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            // Maps the display rotation to the sign the renderer applies to sensor input:
            // ROTATION_270 gives SENSOR_ROTATION_NEGATIVE, and every other rotation gives
            // SENSOR_ROTATION_POSITIVE.
            public void onSensorChanged(SensorEvent event) {
                int newSurfaceRotation = ((Activity) mContext).getWindowManager().getDefaultDisplay().getRotation();
                // mSurfaceRotation starts at Surface.ROTATION_90, so a first reading of
                // ROTATION_90 makes no setSensorSign call.
                if (newSurfaceRotation != mSurfaceRotation) {
                    switch (newSurfaceRotation) {
                        case Surface.ROTATION_0:
                            mVideoView.getRenderer().setSensorSign(VrPlayerConstants.SENSOR_ROTATION_POSITIVE);
                            break;
                        case Surface.ROTATION_90:
                            mVideoView.getRenderer().setSensorSign(VrPlayerConstants.SENSOR_ROTATION_POSITIVE);
                            break;
                        case Surface.ROTATION_270:
                            mVideoView.getRenderer().setSensorSign(VrPlayerConstants.SENSOR_ROTATION_NEGATIVE);
                            break;
                        default:
                            mVideoView.getRenderer().setSensorSign(VrPlayerConstants.SENSOR_ROTATION_POSITIVE);
                            break;
                    }
                    mSurfaceRotation = newSurfaceRotation;
                }
            }
        };
        // This registration and the provider start at the end of this method happen at
        // construction, before the host's first onResume registers and starts them again.
        mSensorManager.registerListener(mSensorEventListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorListener = new ShakeEventListener();
        mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
            public void onShake() {
            }
        });
        mOrientationProvider = new ImprovedOrientationSensor2Provider(mSensorManager);
        mOrientationProvider.start();
    }

    /**
     * True from construction until the first prepared callback; it decides whether onResume
     * rebuilds the player and whether preparation seeks.
     */
    private boolean firsrInit;

    /**
     * Builds a player for the given type and wires its callbacks; both the Android type and any
     * unknown value produce an Android-type player, so only MEDIAPLAYER_TYPE_IJKSOFT selects the
     * other.
     */
    private void initMediaPlayer(int mediatype) {
        // A new player has no meaningful position until it prepares.
        prepared = false;
        switch (mediatype) {
            case VrPlayerConstants.MEDIAPLAYER_TYPE_ANDROID:
                mMediaPlayer = new MyIjkMediaPlayer(VrPlayerConstants.MEDIAPLAYER_TYPE_ANDROID);
                break;
            case VrPlayerConstants.MEDIAPLAYER_TYPE_IJKSOFT:
                mMediaPlayer = new MyIjkMediaPlayer(VrPlayerConstants.MEDIAPLAYER_TYPE_IJKSOFT);
                break;
            default:
                mMediaPlayer = new MyIjkMediaPlayer(VrPlayerConstants.MEDIAPLAYER_TYPE_ANDROID);
                break;
        }
        mMediaPlayer.setOnPreparedListener(new MyIMediaPlayer.OnPreparedListener() {
            // The first preparation only clears firsrInit; each later one comes from a rebuilt
            // player and restores the saved position.
            public void onPrepared() {
                prepared = true;
                if (firsrInit) {
                    firsrInit = false;
                } else {
                    mMediaPlayer.seekTo(mCurrentPos);
                }
                // The aspect may come either from here or from the size-change callback, whichever
                // first sees a nonzero width and height; for 3840 x 1920 it is 1920 / 3840 = 0.5.
                if (mHasVideoAspect == false && getVideoWidth() != 0 && getVideoHeight() != 0) {
                    mVideoAspect = (float) getVideoHeight() / (float) getVideoWidth();
                    // The new aspect must reach the renderer through updateProjectionSettings
                    // before setProjection rebuilds the projection.
                    updateProjectionSettings();
                    setProjection();
                    mHasVideoAspect = true;
                }
                if (mListener != null) {
                    mListener.onPrepared();
                }
            }
        });
        // Same one-time aspect capture as in onPrepared, so it does not matter which of the two
        // callbacks fires first.
        mMediaPlayer.setOnVideoSizeChangedListener(new MyIMediaPlayer.OnVideoSizeChangedListener() {
            public void onVideoSizeChanged(int width, int height) {
                if (mHasVideoAspect == false && width != 0 && height != 0) {
                    mVideoAspect = (float) height / (float) width;
                    updateProjectionSettings();
                    setProjection();
                    mHasVideoAspect = true;
                }
            }
        });
        mMediaPlayer.setOnSeekCompleteListener(new MyIMediaPlayer.OnSeekCompleteListener() {
            public void onSeekComplete() {
                if (mListener != null) {
                    mListener.onSeekComplete();
                }
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener(new MyIMediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(int percent) {
                if (mListener != null) {
                    mListener.onBufferingUpdate(percent);
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MyIMediaPlayer.OnCompletionListener() {
            public void onCompletion() {
                if (mListener != null) {
                    mListener.onCompletion();
                }
            }
        });
    }

    /**
     * Binds output to the player lazily: nothing is loaded until the renderer reports that its
     * SurfaceTexture exists.
     */
    private void initGlSurfaceView() {
        mProjectionFactory = new ProjectionFactory();
        mVideoView = new VideoGlSurfaceView(mContext, mOrientationProvider);
        mVideoView.getRenderer().setOnSurfaceTexturePreparedListener(new VideoGlSurfaceRenderer.OnSurfaceTexturePreparedListener() {
            public void onSurfaceTexturePrepared(VideoGlSurfaceRenderer r) {
                SurfaceTexture surfaceTexture = mVideoView.getRenderer().getSurfaceTexture();
                Surface surface = new Surface(surfaceTexture);
                // A player that is not ready, such as a new or rebuilt one, receives the path and
                // surface together. A ready player only gets the new surface, so playback
                // continues without reloading. A null path leaves a player that is not ready
                // without a source.
                if (mMediaPlayer.isReady() == false) {
                    if (mMediaPath != null) {
                        mMediaPlayer.loadSource(mMediaPath, surface);
                    }
                } else {
                    mMediaPlayer.setSurface(surface);
                }
            }
        });
    }

    public VideoGlSurfaceView getVideoView() {
        return mVideoView;
    }

    /**
     * Writes the field values of watching mode, format and screen mode over any stored ones. It
     * then builds the projection and applies the gyro, IPD and distance settings.
     */
    private void setConfig() {
        switchWatchingMode(mWatchingMode);
        switchVideoFormat(mVideoFormat);
        switchScreenMode(mScreenMode);
        setProjection();
        setDefaultSettings();
    }

    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    /**
     * Pauses when playing and starts otherwise, so a player that is not yet prepared also receives
     * play().
     */
    public void playPauseToggle() {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        } else {
            mMediaPlayer.play();
        }
    }

    public void pause() {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void play() {
        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.play();
        }
    }

    public void seekTo(int position) {
        mMediaPlayer.seekTo(position);
    }

    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    public int getVideoWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mMediaPlayer.getVideoHeight();
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Replaces the player with one of the given decoder type and keeps the view paused while the
     * old one is torn down.
     */
    public void switchHwSwDecoder(int newdecoder) {
        // Stored so later rebuilds in onResume use this decoder too.
        mMediaType = newdecoder;
        mVideoView.onPause();
        // The position is read before stop and release, while the old player (if prepared) still
        // holds it. If the first preparation never happened, firsrInit is still true and the new
        // player does not seek.
        if (prepared) mCurrentPos = getCurrentPosition();
        mMediaPlayer.stop();
        mMediaPlayer.release();
        // The new player is not ready, so the next surface-texture callback loads mMediaPath into
        // it instead of only swapping surfaces.
        initMediaPlayer(newdecoder);
        mVideoView.onResume();
    }

    /**
     * Stores the mode and derives the projection from it: NORMAL, CINEMA and unknown modes use
     * PLANE, PANORAMIC uses SPHERE, and DOME uses SEMISPHERE.
     */
    public void switchWatchingMode(int newwatchingmode) {
        PlayerPreferenceHelper.current.setIntPreference(VrPlayerConstants.PREFERENCE_USER_WATCHING_MODE, newwatchingmode);
        switch (newwatchingmode) {
            case VrPlayerConstants.USER_WATCHING_NORMAL:
                PlayerPreferenceHelper.current.setIntPreference(VrPlayerConstants.PREFERENCE_VIDEO_PROJECTION_MODE, VrPlayerConstants.VIDEO_PROJECTION_PLANE);
                break;
            case VrPlayerConstants.USER_WATCHING_CINEMA:
                PlayerPreferenceHelper.current.setIntPreference(VrPlayerConstants.PREFERENCE_VIDEO_PROJECTION_MODE, VrPlayerConstants.VIDEO_PROJECTION_PLANE);
                break;
            case VrPlayerConstants.USER_WATCHING_PANORAMIC:
                PlayerPreferenceHelper.current.setIntPreference(VrPlayerConstants.PREFERENCE_VIDEO_PROJECTION_MODE, VrPlayerConstants.VIDEO_PROJECTION_SPHERE);
                break;
            case VrPlayerConstants.USER_WATCHING_DOME:
                PlayerPreferenceHelper.current.setIntPreference(VrPlayerConstants.PREFERENCE_VIDEO_PROJECTION_MODE, VrPlayerConstants.VIDEO_PROJECTION_SEMISPHERE);
                break;
            default:
                PlayerPreferenceHelper.current.setIntPreference(VrPlayerConstants.PREFERENCE_VIDEO_PROJECTION_MODE, VrPlayerConstants.VIDEO_PROJECTION_PLANE);
                break;
        }
        // This refreshes watching mode, screen mode and aspect but does not rebuild the
        // projection; setProjection must be called for a new projection mode to take effect.
        updateProjectionSettings();
    }

    /**
     * The format is read only by setProjection, so the stored change shows once setProjection
     * runs.
     */
    public void switchVideoFormat(int newformat) {
        PlayerPreferenceHelper.current.setIntPreference(VrPlayerConstants.PREFERENCE_VIDEO_FORMAT, newformat);
        updateProjectionSettings();
    }

    public void switchScreenMode(int newscreenmode) {
        PlayerPreferenceHelper.current.setIntPreference(VrPlayerConstants.PREFERENCE_SCREEN_MODE, newscreenmode);
        updateProjectionSettings();
    }

    public void calibrate() {
        mVideoView.getRenderer().calibrate();
    }

    /**
     * Steps the stored IPD by one within plus or minus getScreenWidthHalf() / 2, using integer
     * division. With a half width of 540 the bound is 270: decrease stops at -270 and increase
     * stops at 270. A stored value already outside the range is left unchanged. An unknown
     * direction acts as an increase.
     */
    public void setUserIPD(int ipddirection) {
        int userIpdSetting = PlayerPreferenceHelper.current.getIntPreference(VrPlayerConstants.PREFERENCE_USER_IPD);
        switch (ipddirection) {
            case VrPlayerConstants.SETTINGS_IPD_DECREASE:
                if (userIpdSetting > (-mVideoView.getRenderer().getScreenWidthHalf() / 2)
                        && userIpdSetting <= mVideoView.getRenderer().getScreenWidthHalf() / 2) {
                    PlayerPreferenceHelper.current.setIntPreference(VrPlayerConstants.PREFERENCE_USER_IPD, userIpdSetting - 1);
                }
                break;
            case VrPlayerConstants.SETTINGS_IPD_INCREASE:
                if (userIpdSetting >= (-mVideoView.getRenderer().getScreenWidthHalf() / 2)
                        && userIpdSetting < mVideoView.getRenderer().getScreenWidthHalf() / 2) {
                    PlayerPreferenceHelper.current.setIntPreference(VrPlayerConstants.PREFERENCE_USER_IPD, userIpdSetting + 1);
                }
                break;
            default:
                if (userIpdSetting >= (-mVideoView.getRenderer().getScreenWidthHalf() / 2)
                        && userIpdSetting < mVideoView.getRenderer().getScreenWidthHalf() / 2) {
                    PlayerPreferenceHelper.current.setIntPreference(VrPlayerConstants.PREFERENCE_USER_IPD, userIpdSetting + 1);
                }
                break;
        }
        // The renderer receives the stored value even when no step was taken.
        mVideoView.getRenderer().setUserIpd(PlayerPreferenceHelper.current.getIntPreference(VrPlayerConstants.PREFERENCE_USER_IPD));
    }

    public int getUserIpd() {
        return PlayerPreferenceHelper.current.getIntPreference(VrPlayerConstants.PREFERENCE_USER_IPD);
    }

    /**
     * Acts only in half-screen mode (screen mode 0) with NORMAL or CINEMA watching. Otherwise it
     * neither changes the preference nor updates the renderer.
     */
    public void setVideoScreenDistance(int dir) {
        if (PlayerPreferenceHelper.current.getIntPreference(VrPlayerConstants.PREFERENCE_SCREEN_MODE) == 0
                && (PlayerPreferenceHelper.current.getIntPreference(VrPlayerConstants.PREFERENCE_USER_WATCHING_MODE) == VrPlayerConstants.USER_WATCHING_NORMAL
                || PlayerPreferenceHelper.current.getIntPreference(VrPlayerConstants.PREFERENCE_USER_WATCHING_MODE) == VrPlayerConstants.USER_WATCHING_CINEMA)) {
            int videoscreenSetting = PlayerPreferenceHelper.current.getIntPreference(VrPlayerConstants.PREFERENCE_USER_VIDEOSCREEN_DISTANCE);
            // Same bounded step as setUserIPD, between SETTINGS_VIDEOSCREEN_DISTANCE_LOWER_LIMIT
            // and UPPER_LIMIT inclusive. Any unknown direction is treated as an increase.
            switch (dir) {
                case VrPlayerConstants.SETTINGS_VIDEOSCREEN_DISTANCE_DECREASE:
                    if (videoscreenSetting > VrPlayerConstants.SETTINGS_VIDEOSCREEN_DISTANCE_LOWER_LIMIT && videoscreenSetting <= VrPlayerConstants.SETTINGS_VIDEOSCREEN_DISTANCE_UPPER_LIMIT) {
                        PlayerPreferenceHelper.current.setIntPreference(VrPlayerConstants.PREFERENCE_USER_VIDEOSCREEN_DISTANCE, videoscreenSetting - 1);
                    }
                    break;
                case VrPlayerConstants.SETTINGS_VIDEOSCREEN_DISTANCE_INCREASE:
                    if (videoscreenSetting >= VrPlayerConstants.SETTINGS_VIDEOSCREEN_DISTANCE_LOWER_LIMIT && videoscreenSetting < VrPlayerConstants.SETTINGS_VIDEOSCREEN_DISTANCE_UPPER_LIMIT) {
                        PlayerPreferenceHelper.current.setIntPreference(VrPlayerConstants.PREFERENCE_USER_VIDEOSCREEN_DISTANCE, videoscreenSetting + 1);
                    }
                    break;
                default:
                    if (videoscreenSetting >= VrPlayerConstants.SETTINGS_VIDEOSCREEN_DISTANCE_LOWER_LIMIT && videoscreenSetting < VrPlayerConstants.SETTINGS_VIDEOSCREEN_DISTANCE_UPPER_LIMIT) {
                        PlayerPreferenceHelper.current.setIntPreference(VrPlayerConstants.PREFERENCE_USER_VIDEOSCREEN_DISTANCE, videoscreenSetting + 1);
                    }
                    break;
            }
            mVideoView.getRenderer().setVideoScreenDistance(PlayerPreferenceHelper.current.getIntPreference(VrPlayerConstants.PREFERENCE_USER_VIDEOSCREEN_DISTANCE));
        }
    }

    /**
     * Returns the stored distance negated under the same mode conditions as
     * setVideoScreenDistance, and 0 otherwise. A stored -2 reads back as 2.
     */
    public int getVideoScreenDistance() {
        return PlayerPreferenceHelper.current.getIntPreference(VrPlayerConstants.PREFERENCE_SCREEN_MODE) == 0
                && (PlayerPreferenceHelper.current.getIntPreference(VrPlayerConstants.PREFERENCE_USER_WATCHING_MODE) == VrPlayerConstants.USER_WATCHING_NORMAL
                || PlayerPreferenceHelper.current.getIntPreference(VrPlayerConstants.PREFERENCE_USER_WATCHING_MODE) == VrPlayerConstants.USER_WATCHING_CINEMA) ?
                (-PlayerPreferenceHelper.current.getIntPreference(VrPlayerConstants.PREFERENCE_USER_VIDEOSCREEN_DISTANCE)) : 0;
    }

    /**
     * Runs once per installation: while the flag preference is 0 it seeds the distance with -2,
     * then sets the flag to 1 so later launches keep the user's value.
     */
    private void setFirstLoadedSettings() {
        int firstloaded = PlayerPreferenceHelper.current.getIntPreference(VrPlayerConstants.PREFERENCE_FIRST_LOADED);
        if (firstloaded == 0) {
            PlayerPreferenceHelper.current.setIntPreference(VrPlayerConstants.PREFERENCE_USER_VIDEOSCREEN_DISTANCE, -2);
            mVideoView.getRenderer().setVideoScreenDistance(-2);
            PlayerPreferenceHelper.current.setIntPreference(VrPlayerConstants.PREFERENCE_FIRST_LOADED, 1);
        }
    }

    /**
     * setHasGyro is only ever called with false here, so a device with a gyroscope leaves the
     * renderer's own default in place.
     */
    private void setDefaultSettings() {
        if (mHasGyroSensor == false) {
            mVideoView.getRenderer().setHasGyro(false);
        }
        int userIpdSetting = PlayerPreferenceHelper.current.getIntPreference(VrPlayerConstants.PREFERENCE_USER_IPD);
        mVideoView.getRenderer().setUserIpd(userIpdSetting);
        mVideoView.getRenderer().setVideoScreenDistance(PlayerPreferenceHelper.current.getIntPreference(VrPlayerConstants.PREFERENCE_USER_VIDEOSCREEN_DISTANCE));
    }

    /**
     * Scales the video aspect by the screen area it is drawn into. For example, an aspect of
     * 0.5625 multiplied by a half-screen aspect ratio of 2.0 gives 1.125. Any screen mode other
     * than 0 uses the full-screen ratio. Before the video size is known mVideoAspect is 0, so the
     * result is 0.
     */
    private void updateProjectionSettings() {
        mVideoView.getRenderer().setWatchingMode(PlayerPreferenceHelper.current.getIntPreference(VrPlayerConstants.PREFERENCE_USER_WATCHING_MODE));
        float videoAsp = 0f;
        int screenMode = PlayerPreferenceHelper.current.getIntPreference(VrPlayerConstants.PREFERENCE_SCREEN_MODE);
        if (screenMode == 0) {
            videoAsp = mVideoAspect * mVideoView.getRenderer().getHalfSceenAspectRatio();
        } else {
            videoAsp = mVideoAspect * mVideoView.getRenderer().getSceenAspectRatio();
        }
        mVideoView.getRenderer().setScreenMode(PlayerPreferenceHelper.current.getIntPreference(VrPlayerConstants.PREFERENCE_SCREEN_MODE));
        mVideoView.getRenderer().setVideoAspectRatio(videoAsp);
        // Every mode, format or screen-mode switch, and every aspect update, ends in a
        // recalibration.
        mVideoView.getRenderer().calibrate();
    }

    /**
     * Rebuilds the renderer's projection from the stored projection mode and video format; the
     * switch methods store these values but do not call this themselves.
     */
    public void setProjection() {
        mVideoView.getRenderer().setProjection(mProjectionFactory.setActiveProjection(PlayerPreferenceHelper.current.getIntPreference(VrPlayerConstants.PREFERENCE_VIDEO_PROJECTION_MODE)
                , PlayerPreferenceHelper.current.getIntPreference(VrPlayerConstants.PREFERENCE_VIDEO_FORMAT)));
    }
}
