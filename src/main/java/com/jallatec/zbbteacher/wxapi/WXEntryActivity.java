/*
 * Inherits all of its behaviour from the DCloud WeChat OAuth callback activity and adds nothing.
 */
package com.jallatec.zbbteacher.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
