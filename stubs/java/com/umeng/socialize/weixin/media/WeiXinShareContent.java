// Stand-in for Umeng social share: the WeChat friends content object (fields in BaseShareContent).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
