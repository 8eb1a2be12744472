/*
 * Shows one venue's details, passed in as a KTVModel, and lets the user sign into a room there. A
 * PageFlipper swaps between a front summary side and a back detail side, and init fills both sides
 * from the same model. The back side has a map that is built lazily and shown or hidden by tapping
 * the address, a call dialog behind the phone number, two pairs of either-or selectors and two
 * count spinners whose positions are kept in fields. Signing in posts the room number, the
 * selector states and the counts, and a successful response opens KTVActivity.
 */
package com.allavel.huoxiu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.allavel.microy.utils.PageFlipper;
import com.allavel.model.KTVModel;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import im.apollox.imageloader.PhotoLoader;
import im.apollox.utils.Utils;

public class KTVDetailActivity extends AbsActivity implements View.OnClickListener {
    private ImageView mCoverView;
    private TextView mNameView;
    private TextView mDistanceView;
    private ImageView mCheckinView;
    private EditText mRoomNumber;
    private TextView mAddressView;
    private TextView mTelView;
    private TextView mCouponView;
    private TextView mDescView;
    private ImageView mDetailCover;
    private TextView mDetailName;
    private TextView mDetailDis;
    private Spinner mMaleCount;
    private Spinner mFemaleCount;
    
    private PageFlipper mPageFlipper;
    private KTVModel mModel;
    /**
     * Set in onCreate so the anonymous handlers below can pass the activity as a Context.
     */
    private KTVDetailActivity self;
    
    private MapView mMapView;
    /**
     * Becomes true the first time the map is shown, so initMap moves the camera and adds the
     * marker only once, however often the map is toggled.
     */
    private boolean isMapInited;
    
    private View mMergeFalse;
    private View mMergeTrue;
    
    private View mFriendsFalse;
    private View mFriendsTrue;
    
    /**
     * These hold spinner positions, not the item text. The first entry sends 0 and the third entry
     * sends 2, whatever labels the array resources show.
     */
    private int mMale;
    private int mFemale;
    
    /**
     * Any successful HTTP response opens KTVActivity without reading the body. It passes the venue
     * id from mModel under the key "roomnumber", the same extra the out-room button sends.
     * Failures leave the screen as it is.
     */
    private AsyncHttpResponseHandler mSubmitHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String string) {
            Intent intent = new Intent(self, KTVActivity.class);
            intent.putExtra("roomnumber", mModel.mId);
            KTVDetailActivity.this.startActivity(intent);
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        
        setContentView(R.layout.ktv_content);
        
        View front = findViewById(R.id.ktv_content_side);
        View back = findViewById(R.id.ktv_detail_back);
        // The front summary view comes first and the detail view second, so each flipit call
        // switches between them.
        mPageFlipper = new PageFlipper(front, back);
        
        mFemale = 0;
        mMale = 0;
        
        mCoverView = (ImageView) findViewById(R.id.ktv_content_side_cover);
        mNameView = (TextView) findViewById(R.id.ktv_content_side_name);
        mDistanceView = (TextView) findViewById(R.id.ktv_content_side_distance);
        mCheckinView = (ImageView) findViewById(R.id.ktv_content_checkin);
        mRoomNumber = (EditText) findViewById(R.id.ktv_room_num);
        mDetailCover = (ImageView) findViewById(R.id.ktv_detail_cover);
        mDetailName = (TextView) findViewById(R.id.ktv_detail_name);
        mDetailDis = (TextView) findViewById(R.id.ktv_detail_distance);
        mAddressView = (TextView) findViewById(R.id.ktv_detail_address);
        mTelView = (TextView) findViewById(R.id.ktv_detail_tel);
        mCouponView = (TextView) findViewById(R.id.ktv_detail_coupon);
        mDescView = (TextView) findViewById(R.id.ktv_detail_desc);
        mAddressView.setOnClickListener(this);
        
        mMapView = (MapView) findViewById(R.id.ktv_detail_map);
        // MapView must get the saved state here, and the calls forwarded in onResume, onPause and
        // onDestroy, so it can manage its own resources.
        mMapView.onCreate(savedInstanceState);
        
        mMergeTrue = findViewById(R.id.ktv_merge_true);
        // The true option of each pair starts selected, so signing in without touching either pair
        // sends 0 for both merge and accept.
        mMergeTrue.setSelected(true);
        mMergeTrue.setOnClickListener(this);
        
        mMergeFalse = findViewById(R.id.ktv_merge_false);
        mMergeFalse.setOnClickListener(this);
        
        mFriendsTrue = findViewById(R.id.ktv_welcome_true);
        mFriendsTrue.setSelected(true);
        mFriendsTrue.setOnClickListener(this);
        
        mFriendsFalse = findViewById(R.id.ktv_welcome_false);
        mFriendsFalse.setOnClickListener(this);
        
        findViewById(R.id.ktv_content_side_back_btn).setOnClickListener(this);
        findViewById(R.id.ktv_content_detail).setOnClickListener(this);
        findViewById(R.id.ktv_content_checkin).setOnClickListener(this);
        findViewById(R.id.ktv_inroom_btn).setOnClickListener(this);
        findViewById(R.id.ktv_outroom_btn).setOnClickListener(this);
        findViewById(R.id.ktv_detail_back_btn).setOnClickListener(this);
        findViewById(R.id.ktv_detail_tel).setOnClickListener(this);
        
        mMaleCount = (Spinner) findViewById(R.id.ktv_male_count);
        ArrayAdapter<CharSequence> male = ArrayAdapter.createFromResource(this, R.array.male, R.layout.spinner_item);
        male.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMaleCount.setAdapter(male);
        mMaleCount.setOnItemSelectedListener(mMaleListener);
        
        mFemaleCount = (Spinner) findViewById(R.id.ktv_female_count);
        ArrayAdapter<CharSequence> female = ArrayAdapter.createFromResource(this, R.array.female, R.layout.spinner_item);
        female.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFemaleCount.setAdapter(female);
        mFemaleCount.setOnItemSelectedListener(mFemaleListener);
        
        // Runs last because it writes into the views looked up above.
        init();
    }

    private void init() {
        View group = findViewById(R.id.ktv_content_side_group);
        ViewGroup.LayoutParams params = group.getLayoutParams();
        // The height keeps a 312:40 ratio to the screen width minus 16dp. For example, with a
        // width of 1080 px and dp2px(16) returning 48, the height is 1032 * 40 / 312 = 132.3,
        // which truncates to 132.
        params.height = (int) (((float) (Utils.getWidth() - Utils.dp2px(16))) * 40f / 312f);
        group.setLayoutParams(params);
        
        // The launching intent must carry a KTVModel under "ktv". mModel is read here, in the
        // click handlers, in the map setup and in the dialog, with no null check.
        mModel = (KTVModel) getIntent().getParcelableExtra("ktv");
        PhotoLoader.getIntance().bind(mModel.mCoverUrl, mCoverView);
        mNameView.setText(mModel.mName);
        String distance = String.format(getString(R.string.distance_format), mModel.mDistance);
        mDistanceView.setText(distance);
        
        PhotoLoader.getIntance().bind(mModel.mCoverUrl, mDetailCover);
        mDetailName.setText(mModel.mName);
        mDetailDis.setText(distance);
        mAddressView.setText(mModel.mAddress);
        mTelView.setText(mModel.mTel);
        // Coupon and description are set only when they are non-empty; otherwise the text from the
        // layout stays.
        if (!TextUtils.isEmpty(mModel.mCoupon)) {
            mCouponView.setText(mModel.mCoupon);
        }
        if (!TextUtils.isEmpty(mModel.mDescription)) {
            mDescView.setText(mModel.mDescription);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }
    
    @Override
    protected void onPause() {
        // Dismisses any progress indicator before the map pauses, so none is left showing while
        // the screen is paused.
        dismissProgress();
        mMapView.onPause();
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ktv_content_checkin:
            {
                // Check-in only ever turns the selection on. Tapping it again does nothing, and no
                // request is sent.
                if (!mCheckinView.isSelected()) {
                    mCheckinView.setSelected(true);
                }
                break;
            }
            case R.id.ktv_content_side_back_btn:
            {
                finish();
                break;
            }
            case R.id.ktv_content_detail:
            case R.id.ktv_detail_back_btn:
            {
                mPageFlipper.flipit();
                break;
            }
            case R.id.ktv_inroom_btn:
            {
            	// The input is trimmed, so a room number of only spaces counts as empty and shows
            	// a toast instead of sending a request.
            	if(mRoomNumber.getText().toString().trim().equals("")){
            		showToast("请输入包房号码");
            	}else{
            		RequestParams params = new RequestParams();
            		params.put("action", "sign");
            		params.put("userid", "" + MicroyPref.getUserId(this));
            		params.put("ktvid", "" + mModel.mId);
            		String roomnumber=mRoomNumber.getText().toString().trim();
            		params.put("roomnumber",roomnumber);
            		
            		// A selected true option sends 0, otherwise 1. For example, merge-false
            		// selected with welcome-true selected sends merge=1 and accept=0.
            		int merge = 1;
            		int accept = 1;
            		if(mMergeTrue.isSelected())
            			merge=0;
            		if(mFriendsTrue.isSelected())
            			accept=0;
            		params.put("merge", "" + merge);
            		params.put("accept", "" + accept);
            		params.put("female", String.valueOf(mFemale));
            		params.put("male", String.valueOf(mMale));
            		
            		mClient.post("http://service.example/iumobile/apis/?", params, mSubmitHandler);
            	}
                break;
            }
            case R.id.ktv_outroom_btn:
            {
                Intent intent = new Intent(this, KTVActivity.class);
                intent.putExtra("roomnumber", mModel.mId);
                startActivity(intent);
                break;
            }
            case R.id.ktv_detail_address:
            {
                // Each tap shows or hides the map. The map is set up only the first time it
                // becomes visible.
                if (mMapView.getVisibility() == View.GONE) {
                    mMapView.setVisibility(View.VISIBLE);
                    if (!isMapInited) {
                        isMapInited = true;
                        initMap();
                    }
                } else {
                    mMapView.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.ktv_detail_tel:
            {
                // Activity builds the dialog through onCreateDialog on the first call and reuses
                // it afterwards.
                showDialog(0);
                break;
            }
            case R.id.ktv_merge_true:
            {
                setMerge(true);
                break;
            }
            case R.id.ktv_merge_false:
            {
                setMerge(false);
                break;
            }
            case R.id.ktv_welcome_true:
            {
                addFriends(true);
                break;
            }
            case R.id.ktv_welcome_false:
            {
                addFriends(false);
                break;
            }
        }
    }

    private void initMap() {
        AMap aMap = mMapView.getMap();
        LatLng latlng = new LatLng(mModel.mLat, mModel.mLng);
        // Centres the camera on the venue's stored coordinates at zoom level 15.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
        
        // Marks the same point with a default marker at hue 0.
        aMap.addMarker(new MarkerOptions()
                            .position(latlng)
                            .icon(BitmapDescriptorFactory.defaultMarker(0.0f)));
    }

    /**
     * Keeps exactly one option of the pair selected; the submit step reads only mMergeTrue.
     */
    private void setMerge(boolean isTrue) {
        mMergeTrue.setSelected(isTrue);
        mMergeFalse.setSelected(!isTrue);
    }
    
    /**
     * Same either-or rule for the welcome pair; submit reads only mFriendsTrue.
     */
    private void addFriends(boolean isTrue) {
        mFriendsTrue.setSelected(isTrue);
        mFriendsFalse.setSelected(!isTrue);
    }
    

    @Override
    public Dialog onCreateDialog(int id) {
        // The id is ignored because only dialog 0 is ever requested. The title and the dialed
        // number both come from mModel.mTel.
        return new AlertDialog.Builder(KTVDetailActivity.this)
            .setIconAttribute(android.R.attr.alertDialogIcon)
            .setTitle("拨打" + mModel.mTel)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {
                     // The number is trimmed and its hyphens are removed; other characters are
                     // kept. For example, " 0571-8888-0000 " becomes "tel:057188880000".
                     String uri = "tel:" + mModel.mTel.trim().replace("-", "");
                     Intent intent = new Intent(Intent.ACTION_CALL);
                     intent.setData(Uri.parse(uri));
                     startActivity(intent);
                 }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {
                 }
            })
            .create();
    }
    
    private AdapterView.OnItemSelectedListener mMaleListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Stores the chosen index, which becomes the male value sent at sign-in.
            mMale = position;
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    
    private AdapterView.OnItemSelectedListener mFemaleListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Stores the chosen index for the female value sent at sign-in.
            mFemale = position;
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
}
