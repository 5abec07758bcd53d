// Stand-in for Umeng social share: the QQ content object (fields in BaseShareContent).
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
