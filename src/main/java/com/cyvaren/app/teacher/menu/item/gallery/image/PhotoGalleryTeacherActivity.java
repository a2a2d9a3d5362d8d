package com.cyvaren.app.teacher.menu.item.gallery.image;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Thin host of the school's photo albums (PhotoGalleryTeacherFragment), opened from the teacher menu. */
public class PhotoGalleryTeacherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new PhotoGalleryTeacherFragment())
                    .commitNow();
        }
    }
}
