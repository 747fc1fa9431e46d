package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the photo-picker library's entry point: a builder that starts PhotoPickerActivity
 * for a result ("SELECTED_PHOTOS", an ArrayList of paths).
 */
public final class PhotoPicker {
    public static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    public static final String EXTRA_SHOW_GIF = "SHOW_GIF";
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    private PhotoPicker() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final Bundle extras = new Bundle();

        /** Maximum number of photos. */
        public Builder setPhotoCount(int maxCount) {
            extras.putInt(EXTRA_MAX_COUNT, maxCount);
            return this;
        }

        /** Show a camera entry (the stand-in has no camera). */
        public Builder setShowCamera(boolean showCamera) {
            return this;
        }

        /** List GIF files too. */
        public Builder setShowGif(boolean showGif) {
            extras.putBoolean(EXTRA_SHOW_GIF, showGif);
            return this;
        }

        /** Full-size preview of a photo (the stand-in has no preview). */
        public Builder setPreviewEnabled(boolean previewEnabled) {
            return this;
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putExtras(extras);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
