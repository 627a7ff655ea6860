/*
 * Static helpers for screens: logging long text in chunks, date and time dialogs, shrinking a
 * picture to a cached JPEG, and opening the image picker. The dialogs open on the current moment,
 * write into the DateTimeModel the caller passes and report through DateTimePicked, so one model
 * can gather a date and then a time. Both chooseImage overloads start the intent built by
 * pickerIntent with the caller's request code, so the pick returns to that caller's
 * onActivityResult.
 */
package com.app.library.Helpers;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.app.library.DateTimeModel;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class HelperUtils {

    private static final int MAX_LOG = 4000;
    private static final int MAX_SIDE = 1024;

    /**
     * Logs the whole message in pieces, as one log line is cut at about 4000 characters.
     */
    public static void printFullResponse(String tag, String message) {
        // Steps by 4000, so a 9000-character message is logged as 0–4000, 4000–8000 and 8000–9000;
        // an empty message logs nothing.
        for (int i = 0; i < message.length(); i += MAX_LOG)
            Log.i(tag, message.substring(i, Math.min(message.length(), i + MAX_LOG)));
    }

    public static void showDatePicker(Context context, String title, final DateTimeModel model, final DateTimePicked picked) {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, day) -> {
            // The dialog's month is 0-based and the model's is 1 to 12, so March arrives as 2 and
            // is stored as 3.
            model.setDate(year, month + 1, day);
            picked.onDatePicked(model);
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(title);
        dialog.show();
    }

    public static void showTimePicker(Context context, String title, final DateTimeModel model, final DateTimePicked picked) {
        Calendar now = Calendar.getInstance();
        // The last constructor argument, true, makes the dialog 24-hour, matching the model's
        // HH:mm format.
        TimePickerDialog dialog = new TimePickerDialog(context, (view, hour, minute) -> {
            model.setTime(hour, minute);
            picked.onTimePicked(model);
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
        dialog.setTitle(title);
        dialog.show();
    }

    /**
     * A smaller JPEG copy of the picture (longest side at most 1024 px) in the cache folder; the
     * picture itself when it can't be read.
     */
    public static File compressProcess(Context context, File picture) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This first pass reads only the width and height, without decoding pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getPath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size until the longest side divided by it is at most 1024; a 2050 px
        // side tries 2 (1025, still too big) and settles on 4 (512). When the file can't be read,
        // the loop ends at once and the decode below returns null.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE)
            options.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath(), options);
        if (bitmap == null)
            return picture;
        // Drops the last extension and adds .jpg, so photo.png becomes compressed_photo.jpg; a
        // later picture with the same name overwrites it.
        File compressed = new File(context.getCacheDir(), "compressed_" + picture.getName().replaceAll("\\.\\w+$", "") + ".jpg");
        try (FileOutputStream out = new FileOutputStream(compressed)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
        } catch (IOException e) {
            e.printStackTrace();
            // A write failure falls back to the original file.
            return picture;
        }
        return compressed;
    }

    /**
     * Opens the image picker for up to max pictures; the pick comes back to the fragment's
     * onActivityResult as the "selectedImages" extra.
     */
    public static void chooseImage(int requestCode, Fragment fragment, ArrayList<Image> images, int max) {
        // The fragment starts the picker itself so the result reaches the fragment's
        // onActivityResult.
        fragment.startActivityForResult(pickerIntent(fragment.getActivity(), images, max), requestCode);
    }

    public static void chooseImage(int requestCode, Activity activity, ArrayList<Image> images, int max) {
        activity.startActivityForResult(pickerIntent(activity, images, max), requestCode);
    }

    private static Intent pickerIntent(Context context, ArrayList<Image> images, int max) {
        Intent intent = new Intent(context, ImagePickerActivity.class);
        // The cap and the current selection go to the picker as extras.
        intent.putExtra(ImagePickerActivity.EXTRA_MAX_SIZE, max);
        intent.putParcelableArrayListExtra(ImagePickerActivity.EXTRA_SELECTED_IMAGES, images);
        return intent;
    }
}
