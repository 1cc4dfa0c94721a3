// Stand-in for the Umeng update SDK: the description of a newer app version.
// The stand-in never finds a newer version, so it never creates one.
package com.umeng.update;

public class UpdateResponse {
}
