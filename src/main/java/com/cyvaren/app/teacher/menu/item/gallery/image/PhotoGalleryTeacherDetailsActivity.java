package com.cyvaren.app.teacher.menu.item.gallery.image;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Thin host of one album's photos (PhotoGalleryDetailsTeacherFragment); the album comes in the "id" extra, which the fragment reads. */
public class PhotoGalleryTeacherDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new PhotoGalleryDetailsTeacherFragment())
                    .commitNow();
        }
    }
}
