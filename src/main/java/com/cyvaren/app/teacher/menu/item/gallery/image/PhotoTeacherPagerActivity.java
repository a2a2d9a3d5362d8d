/*
 * Pages through a serialized list of gallery files full screen, one ImageView per page, with a
 * caption showing the place in the list. onCreate reads the list and builds an inline PagerAdapter
 * over it. It then hooks a page listener that rewrites the caption, jumps to the start page and
 * writes the caption once.
 */
package com.cyvaren.app.teacher.menu.item.gallery.image;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetGalleryFilesResponse;
import com.squareup.picasso.Picasso;

import java.util.List;

/** Full-screen photos of an album to swipe through: the "list" extra, opened at "pos". */
public class PhotoTeacherPagerActivity extends AppCompatActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_teacher_pager_activity);
        // The list must be in the intent; the cast is unchecked, so a list of another element type
        // fails only when a page is built.
        List<GetGalleryFilesResponse> list = (List<GetGalleryFilesResponse>) getIntent().getSerializableExtra("list");
        ViewPager pager = findViewById(R.id.photo_pager);
        TextView position = findViewById(R.id.photo_position);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int index) {
                // Each page is a fresh ImageView; the view itself is returned as the page key,
                // which is why isViewFromObject compares identity.
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Picasso.get().load(list.get(index).file).placeholder(R.drawable.gallery_placeholder).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int index, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // Positions are zero-based, so the first of 12 photos shows as 1 of 12.
                position.setText(getString(R.string.gallery_position, index + 1, list.size()));
            }
        });
        // No animation on the jump; the pager clamps a pos outside the list to the nearest page.
        pager.setCurrentItem(getIntent().getIntExtra("pos", 0), false);
        // The listener does not fire when the start page is already current, as with pos 0, so the
        // caption is also set here.
        position.setText(getString(R.string.gallery_position, pager.getCurrentItem() + 1, list.size()));
        findViewById(R.id.back_btn).setOnClickListener(v -> onBackPressed());
    }
}
