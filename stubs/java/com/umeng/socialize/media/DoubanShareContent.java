// Stand-in for the Umeng social SDK: what is shared to Douban.
package com.umeng.socialize.media;

public class DoubanShareContent extends ShareContent {
}
