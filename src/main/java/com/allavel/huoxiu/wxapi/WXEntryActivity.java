/*
 * Uses the Umeng WXCallbackActivity behaviour unchanged, adding only a tag field.
 */
package com.allavel.huoxiu.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    private String TAG = "WXEntryActivity";
}
