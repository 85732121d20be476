/*
 * Keeps ImagePreview's tagging, placeholder and main-thread check, replacing only decode: a mini
 * video frame is cropped and scaled to a THUMB_SIZE square, and a missing frame gives null, so
 * nothing is set.
 */
package com.dradavia;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * Thumbnail loader of the local list and grid for videos: as ImagePreview, with a frame of the
 * video in place of the image.
 */
public class VideoPreview extends ImagePreview {

    public static final VideoPreview INSTANCE = new VideoPreview();

    @Override
    Bitmap decode(String path) {
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        return frame == null ? null : ThumbnailUtils.extractThumbnail(frame, THUMB_SIZE, THUMB_SIZE);
    }
}
