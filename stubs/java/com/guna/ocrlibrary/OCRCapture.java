/*
 * Stand-in for the OCR library (com.guna.ocrlibrary), which no registry here serves: reads the
 * text of a picture with play-services-vision's TextRecognizer.
 */
package com.guna.ocrlibrary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.IOException;
import java.io.InputStream;

public class OCRCapture {

    public static class Builder {

        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** The text read from the picture, a line per block; "" when none is read. */
        public String getTextFromUri(Uri uri) {
            Bitmap bitmap;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return "";
            }
            TextRecognizer recognizer = new TextRecognizer.Builder(activity).build();
            try {
                if (bitmap == null || !recognizer.isOperational())
                    return "";
                SparseArray<TextBlock> blocks = recognizer.detect(new Frame.Builder().setBitmap(bitmap).build());
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < blocks.size(); i++)
                    text.append(i == 0 ? "" : "\n").append(blocks.valueAt(i).getValue());
                return text.toString();
            } finally {
                recognizer.release();
            }
        }
    }
}
