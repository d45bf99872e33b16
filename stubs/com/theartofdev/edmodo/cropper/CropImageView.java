// Stand-in for Android-Image-Cropper's crop view; only its guideline option is used (the stand-in
// crop screen draws nothing).
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        ON
    }

    private CropImageView() {
    }
}
