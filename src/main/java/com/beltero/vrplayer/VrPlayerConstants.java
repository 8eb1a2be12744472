/*
 * Holds the integer and string codes shared across the player. These cover usage mode, backend
 * type, screen split and distortion modes, adjustment steps and limits, video frame layout and
 * projection, watching modes, sensor rotation direction, and the keys under which user settings
 * are stored. The class is final and holds only static constants.
 */
package com.beltero.vrplayer;

public final class VrPlayerConstants {
	//VR播放器使用模式，Lib方式使用，App方式使用
	public static final int VRPLAYER_AS_LIB = 0;
	public static final int VRPLAYER_AS_APP = 1;
	
	//MediaPlayer类型选择
	public static final int MEDIAPLAYER_TYPE_ANDROID = 0;
	/**
	 * MyIjkMediaPlayer compares against these codes: ANDROID builds android.media.MediaPlayer and
	 * IJKSOFT builds IjkMediaPlayer.
	 */
	public static final int MEDIAPLAYER_TYPE_IJKSOFT = 1;
	
	//屏幕模式选择
	public static final int SCREEN_MODE_SPLIT = 0;
	public static final int SCREEN_MODE_LEFT = 1;
	public static final int SCREEN_MODE_RIGHT = 2;
	
	//屏幕效果选择，包括无效果、默认效果、色差效果
	public static final int SCREEN_DISTORTION_NONE = 0;
	public static final int SCREEN_DISTORTION_DEFAULT = 1;
	public static final int SCREEN_DISTORTION_CHROMATICABERRATION = 2;
	
	//用户镜片间距增减
	public static final int SETTINGS_IPD_INCREASE = 1;
	/**
	 * Signed one-step directions, +1 or -1, for changing the user IPD setting.
	 */
	public static final int SETTINGS_IPD_DECREASE = -1;
	
	//用户镜片焦距增减
	public static final int SETTINGS_VIDEOSCREEN_DISTANCE_INCREASE = 1;
	public static final int SETTINGS_VIDEOSCREEN_DISTANCE_DECREASE = -1;
	/**
	 * These bounds let the screen distance run from -50 up to 0, which gives 51 values at the step
	 * of 1 defined above.
	 */
	public static final int SETTINGS_VIDEOSCREEN_DISTANCE_UPPER_LIMIT = 0; //焦距调整上限值
	public static final int SETTINGS_VIDEOSCREEN_DISTANCE_LOWER_LIMIT = -50; //焦距调整下限值
	
	//用户IPD调节阈值
	public static final int USER_IPD_THRESHOLD = 1;
	
	//用户镜片焦距调节阈值
	public static final int USER_VIDEOSCREEN_DISTANCE_THRESHOLD = 1;
	
	//用户音量调节阈值
	public static final float USER_VOLUME_THRESHOLD = 0.2f;
	
    //定义MONO,Side by Side, Over|Under等三种视频格式
    public static final int VIDEO_FORMAT_MONO = 0;
    /**
     * SIDEBYSIDE packs two views left and right in one frame, while OVERUNDER stacks them top and
     * bottom.
     */
    public static final int VIDEO_FORMAT_SIDEBYSIDE = 1;
    public static final int VIDEO_FORMAT_OVERUNDER = 2;
    
    //定义Plane, Sphere, SemiSphere, Curve等四种视频投影面模式
    public static final int VIDEO_PROJECTION_PLANE = 0;
    public static final int VIDEO_PROJECTION_SPHERE = 1;
    public static final int VIDEO_PROJECTION_SEMISPHERE = 2;
    public static final int VIDEO_PROJECTION_CURVE = 3;
    
    //定义几种观影模式
    public static final int USER_WATCHING_NORMAL = 0;
    public static final int USER_WATCHING_CINEMA = 1;
    public static final int USER_WATCHING_PANORAMIC = 2;
    public static final int USER_WATCHING_DOME = 3;

    //传感器旋转方向
    public static final int SENSOR_ROTATION_POSITIVE = 1;
    /**
     * A sign applied to sensor rotation, +1 or -1.
     */
    public static final int SENSOR_ROTATION_NEGATIVE = -1;
    
    //左右眼镜头距离
    public static final float STEREO_CAMERA_DISTANCE = 1024;
    
    //变量存储的相关键值
    public static final String PREFERENCE_USER_IPD = "VRP_USER_IPD";
    /**
     * Like the key above, each preference key value starts with VRP_.
     */
    public static final String PREFERENCE_USER_SCREEN_BRIGHTNESS = "VRP_USER_SCREEN_BRIGHTNESS";
    public static final String PREFERENCE_USER_VOLUME = "VRP_USER_VOLUME";
    public static final String PREFERENCE_USER_WATCHING_MODE = "VRP_USER_WATCHING_MODE";
    public static final String PREFERENCE_USER_VIDEOSCREEN_DISTANCE = "VRP_USER_VIDEOSCREEN_DISTANCE";
    public static final String PREFERENCE_SCREEN_MODE = "VRP_SCREEN_MODE";
    public static final String PREFERENCE_VIDEO_FORMAT = "VRP_VIDEO_FORMAT";
    public static final String PREFERENCE_VIDEO_PROJECTION_MODE = "VRP_VIDEO_PROJECTION_MODE";
    public static final String PREFERENCE_FIRST_LOADED = "VRP_FIRST_LOADED";
 }
