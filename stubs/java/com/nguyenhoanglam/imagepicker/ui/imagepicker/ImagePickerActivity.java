/*
 * Stand-in for the ImagePicker library (com.nguyenhoanglam.imagepicker), which no registry here
 * serves: lists the pictures on the device, lets the user pick up to EXTRA_MAX_SIZE of them and
 * returns them as the EXTRA_SELECTED_IMAGES extra.
 */
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.util.ArrayList;

public class ImagePickerActivity extends Activity {

    public static final String EXTRA_MAX_SIZE = "maxSize";
    public static final String EXTRA_SELECTED_IMAGES = "selectedImages";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int max = getIntent().getIntExtra(EXTRA_MAX_SIZE, 1);
        final ArrayList<String> paths = new ArrayList<>();
        // Queries MediaStore without asking for storage permission and lists bare file paths with
        // check marks, where the library requests the permission itself and shows a grid of
        // thumbnails grouped in folders.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext())
                paths.add(cursor.getString(0));
        }
        final ListView list = new ListView(this);
        list.setChoiceMode(max == 1 ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_checked, paths));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (list.getCheckedItemCount() > max)
                list.setItemChecked(position, false);
        });
        Button done = new Button(this);
        done.setText("تم");
        done.setOnClickListener(v -> {
            ArrayList<Image> picked = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++)
                if (list.isItemChecked(i))
                    picked.add(new Image(paths.get(i)));
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_SELECTED_IMAGES, picked));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(done);
        root.addView(list);
        setContentView(root);
    }
}
