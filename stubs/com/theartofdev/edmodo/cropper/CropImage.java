// Stand-in for Android-Image-Cropper's CropImage (com.theartofdev.edmodo.cropper), which can't be
// had: a builder that starts CropImageActivity and reads back the cropped image's Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    static final String EXTRA_FIX_ASPECT = "crop_fix_aspect";
    static final String EXTRA_ASPECT_X = "crop_aspect_x";
    static final String EXTRA_ASPECT_Y = "crop_aspect_y";
    static final String EXTRA_REQ_W = "crop_req_w";
    static final String EXTRA_REQ_H = "crop_req_h";
    static final String EXTRA_RESULT = "crop_result_uri";

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** Null when the crop returned no data (cancelled). */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) return null;
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT));
    }

    /**
     * Holds only the cropped Uri. The library's result also carries the original Uri, the error,
     * the crop rectangle and the rotation, and none of these are offered here.
     */
    public static class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

    public static class ActivityBuilder {
        private boolean fixAspectRatio = false;
        private int aspectX = 1;
        private int aspectY = 1;
        private int reqW = 0;
        private int reqH = 0;

        /** Kept for the caller's chain; the stand-in shows no crop overlay. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            this.fixAspectRatio = fixAspectRatio;
            return this;
        }

        /** Sets the aspect ratio and fixes it, as the library does. */
        public ActivityBuilder setAspectRatio(int aspectX, int aspectY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            this.fixAspectRatio = true;
            return this;
        }

        public ActivityBuilder setRequestedSize(int reqW, int reqH) {
            this.reqW = reqW;
            this.reqH = reqH;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_FIX_ASPECT, fixAspectRatio);
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            intent.putExtra(EXTRA_REQ_W, reqW);
            intent.putExtra(EXTRA_REQ_H, reqH);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
