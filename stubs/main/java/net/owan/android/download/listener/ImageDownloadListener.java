// Stand-in for the SDK's base library net.owan.android (not served): told when ImageLoader has fetched an image.
package net.owan.android.download.listener;

import android.graphics.Bitmap;

public interface ImageDownloadListener {
    void onImageDownloadSuccess(String url, Bitmap bitmap);

    void onImageDownloadFailed(String url);
}
