/*
 * Glide target that turns the outcome of a cover image load into one writeMetadata call on the
 * service, passing the bitmap or null. Each target keeps its own item and file path, so the covers
 * of downloads running at the same time cannot be mixed up.
 */
package app.media.core.download;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.Target;

import me.obdador.muse.common.SharedApi;

/**
 * Receives the cover Bitmap of a finished download and has the service tag the file with it,
 * or without a cover when the load failed.
 */
public class CoverArtTarget implements Target<Bitmap> {

    public final SharedApi service;
    public final DownloadItem item;
    public final String filePath;

    public CoverArtTarget(SharedApi service, DownloadItem item, String filePath) {
        this.service = service;
        this.item = item;
        this.filePath = filePath;
    }

    @Override
    public void onResourceReady(Bitmap resource) {
        service.writeMetadata(item, filePath, resource);
    }

    @Override
    public void onLoadFailed() {
        service.writeMetadata(item, filePath, null);
    }
}
