// Stand-in for the Umeng social SDK: the stand-in's own common type of what
// UMSocialService.setShareMedia accepts (an image or a platform's share content).
package com.umeng.socialize.media;

public interface ShareMedia {
}
