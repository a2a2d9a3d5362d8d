/*
 * Shows one picture in a dialog fragment. Picasso loads it from the URL kept in the fragment's
 * arguments, and a close button dismisses the dialog.
 */
package com.cyvaren.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;

/** Shows one picture, given by its URL, in a dialog. */
public class ViewImageFragment extends DialogFragment {

    /**
     * The URL goes into the arguments bundle rather than a field, so it survives the fragment
     * being recreated. onCreateView reads it back under the same "url" key.
     */
    public static ViewImageFragment getInstance(String url) {
        ViewImageFragment fragment = new ViewImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.view_image_fragment, container, false);
        // Picasso shows the default avatar until the picture arrives. The arguments are read
        // without a check, so the fragment must come from getInstance.
        Picasso.get().load(getArguments().getString("url")).placeholder(R.drawable.avatar_default).into((ImageView) root.findViewById(R.id.view_image));
        root.findViewById(R.id.view_image_close).setOnClickListener(v -> dismiss());
        return root;
    }
}
