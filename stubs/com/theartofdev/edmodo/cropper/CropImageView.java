// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper), which can't
// be had: only the Guidelines option the app passes.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    /** When the crop overlay shows its guidelines; the stand-in activity shows no overlay. */
    public enum Guidelines {
        ON
    }
}
