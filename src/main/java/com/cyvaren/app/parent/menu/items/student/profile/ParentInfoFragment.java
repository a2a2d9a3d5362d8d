/*
 * Shows a student's parents or guardian from a Serializable list passed as the argument. The
 * layout has a father block and a mother block, and onCreateView chooses which record fills which
 * block from its relation string. With two records, the first goes to the father block unless its
 * relation is "mother", and the second takes the other block. With one record, a mother or
 * guardian fills the mother block and any other relation fills the father block; the unused block
 * and its divider are hidden. Any other list size leaves the layout's default contents.
 */
package com.cyvaren.app.parent.menu.items.student.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetProfileResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ParentInfoFragment extends Fragment {

    ArrayList<GetProfileResponse.Parents> parents;

    private View fatherContainer, motherContainer, fatherDivider, motherDivider;

    private TextView fatherName, motherName, headerName, fatherPhone, motherPhone, fatherHome, motherHome, fatherEmail, motherEmail;
    private ImageView imageprofilefather, imageprofilemother;

    public ParentInfoFragment() {

    }

    /**
     * The key "item" must match the one onCreate reads. ArrayList is Serializable, so the whole
     * list fits in one entry.
     */
    public static Fragment newInstance(ArrayList<GetProfileResponse.Parents> parents) {
        Fragment fragment = new ParentInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", parents);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast: it relies on newInstance having stored a list of Parents under this key.
        parents = (ArrayList<GetProfileResponse.Parents>) getArguments().getSerializable("item");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.parent_info_fragment, container, false);
        fatherContainer = root.findViewById(R.id.father_container);
        motherContainer = root.findViewById(R.id.mother_container);

        // The header text changes only in the single-guardian case.
        headerName=root.findViewById(R.id.textView874);
        fatherName = root.findViewById(R.id.textView90);
        fatherPhone = root.findViewById(R.id.textView92);
        fatherEmail = root.findViewById(R.id.textView94);
        fatherHome = root.findViewById(R.id.textView96);
        fatherDivider = root.findViewById(R.id.father_divider);
        imageprofilefather = root.findViewById(R.id.imageView49);
        imageprofilemother = root.findViewById(R.id.imageView50);
        motherName = root.findViewById(R.id.textView98);
        motherPhone = root.findViewById(R.id.textView100);
        motherEmail = root.findViewById(R.id.textView102);
        motherHome = root.findViewById(R.id.textView104);
        motherDivider = root.findViewById(R.id.mother_divider);

        // Only the first record's relation is checked. For example, [father, mother] puts the
        // first in the father block; [mother, father] puts it in the mother block; [guardian,
        // mother] puts the guardian in the father block.
        if (parents.size() == 2) {
            GetProfileResponse.Parents parent1 = parents.get(0);
            GetProfileResponse.Parents parent2 = parents.get(1);

            // Case-sensitive match, and the relation must be non-null because equals is called on
            // it.
            if (parent1.getRelation().equals("mother")) {
                fatherName.setText(parent2.name);
                fatherEmail.setText(parent2.getEmail());
                fatherPhone.setText(parent2.getPhone());
                fatherHome.setText(parent2.getAddress());

                motherName.setText(parent1.name);
                motherPhone.setText(parent1.getPhone());
                motherEmail.setText(parent1.getEmail());
                motherHome.setText(parent1.getAddress());

                // An avatar is loaded only when its URL is non-empty; otherwise the image view
                // keeps what the layout sets. The placeholder is shown while Picasso loads.
                if (parent1.avatar != null && parent1.avatar.length() > 0) {
                    Picasso.get().load(parent1.avatar).placeholder(R.drawable.man).transform(new CircleTransform())
                            .into(imageprofilemother);
                }

                if (parent2.avatar != null && parent2.avatar.length() > 0) {
                    Picasso.get().load(parent2.avatar).placeholder(R.drawable.man).transform(new CircleTransform())
                            .into(imageprofilefather);
                }


            } else {
                fatherName.setText(parent1.name);
                fatherEmail.setText(parent1.getEmail());
                fatherPhone.setText(parent1.getPhone());
                fatherHome.setText(parent1.getAddress());


                motherName.setText(parent2.name);
                motherPhone.setText(parent2.getPhone());
                motherEmail.setText(parent2.getEmail());
                motherHome.setText(parent2.getAddress());


                if (parent2.avatar != null && parent2.avatar.length() > 0) {
                    Picasso.get().load(parent2.avatar).placeholder(R.drawable.man).transform(new CircleTransform())
                            .into(imageprofilemother);
                }

                if (parent1.avatar != null && parent1.avatar.length() > 0) {
                    Picasso.get().load(parent1.avatar).placeholder(R.drawable.man).transform(new CircleTransform())
                            .into(imageprofilefather);
                }
            }

        } else if (parents.size() == 1) {

            // A single record fills one block, and the other block and its divider are hidden.
            GetProfileResponse.Parents parent = parents.get(0);

            if (parent.getRelation().equals("mother")) {
                fatherContainer.setVisibility(View.GONE);
                fatherDivider.setVisibility(View.GONE);

                motherName.setText(parent.name);
                motherPhone.setText(parent.getPhone());
                motherEmail.setText(parent.getEmail());
                motherHome.setText(parent.getAddress());
                if (parent.avatar != null && parent.avatar.length() > 0) {
                    Picasso.get().load(parent.avatar).placeholder(R.drawable.man).transform(new CircleTransform())
                            .into(imageprofilemother);
                }
            }else if (parent.getRelation().equals("guardian")) {
                // A guardian reuses the mother block and retitles the header. Only the father
                // container and divider are hidden.
                fatherContainer.setVisibility(View.GONE);
                headerName.setText("Guardian's Information");
                fatherDivider.setVisibility(View.GONE);

                motherName.setText(parent.name);
                motherPhone.setText(parent.getPhone());
                motherEmail.setText(parent.getEmail());
                motherHome.setText(parent.getAddress());
                if (parent.avatar != null && parent.avatar.length() > 0) {
                    Picasso.get().load(parent.avatar).placeholder(R.drawable.man).transform(new CircleTransform())
                            .into(imageprofilemother);
                }
            } else {
                // Any other relation, including "father" or an unknown value, fills the father
                // block and keeps the default header.
                motherContainer.setVisibility(View.GONE);
                motherDivider.setVisibility(View.GONE);

                fatherName.setText(parent.name);
                fatherEmail.setText(parent.getEmail());
                fatherPhone.setText(parent.getPhone());
                fatherHome.setText(parent.getAddress());
                if (parent.avatar != null && parent.avatar.length() > 0) {
                    Picasso.get().load(parent.avatar).placeholder(R.drawable.man).transform(new CircleTransform())
                            .into(imageprofilefather);
                }
            }
        }
        return root;
    }
}
