// Stand-in for the Umeng social SDK: what is shared to WeChat Moments.
package com.umeng.socialize.media;

public class CircleShareContent extends ShareContent {
}
