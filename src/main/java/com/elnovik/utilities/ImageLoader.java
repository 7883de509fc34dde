/*
 * Builds Glide requests for article photos, center-cropped and resized by the list mode fixed at
 * construction. Mode 0 gets 640 by 360, and any other mode gets 160 by 160.
 */
package com.elnovik.utilities;

import android.content.Context;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.elnovik.model.Photo;

/**
 * Glide requests for article photos, sized for the list mode (0 full, 1 collapsed).
 */
public class ImageLoader {

    private Context mContext;
    private int mListMode;

    public ImageLoader(Context context, int listMode) {
        mContext = context;
        mListMode = listMode;
    }

    public GenericRequestBuilder loadImage(Photo photo) {
        int width = mListMode == 0 ? 640 : 160;
        int height = mListMode == 0 ? 360 : 160;
        // The override size is what Glide decodes to, so small rows never hold full-size bitmaps.
        return Glide.with(mContext).load(photo.getUrl()).centerCrop().override(width, height);
    }
}
