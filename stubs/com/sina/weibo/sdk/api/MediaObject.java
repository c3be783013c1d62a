// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served by any registry): the base of
// the shared objects under the SDK's newer name.
package com.sina.weibo.sdk.api;

public class MediaObject extends BaseMediaObject {
}
