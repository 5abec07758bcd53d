// Stand-in for Umeng social share: the QQ zone content object (fields in BaseShareContent).
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
