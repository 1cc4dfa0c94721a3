// Stand-in for the Umeng social SDK: what is shared to QZone.
package com.umeng.socialize.media;

public class QZoneShareContent extends ShareContent {
}
