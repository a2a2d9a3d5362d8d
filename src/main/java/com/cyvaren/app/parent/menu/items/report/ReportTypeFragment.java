/*
 * Shows the signed-in user's header and a two-page pager of report screens for one session. Intent
 * flags and the session's exam and EYS flags decide which page shows and whether tabs appear.
 * onCreate reads the extras from the host activity's intent. onCreateView then builds the header
 * from the stored login data, fills the pager and picks one of the visibility layouts. Both pages
 * receive the same session, subscription type and subscription flag.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.timeline.TimelinePagerAdapter;
import com.cyvaren.app.server.model.GetStudentReportNewResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.cyvaren.app.tools.CustomViewPager;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

public class ReportTypeFragment extends Fragment {


    private TextView noInfoTextView, userName;
    /**
     * Taken from the "session" extra; it must be non-null whenever isEysActive is true, because
     * the branch chain in onCreateView calls its exists checks then.
     */
    private GetStudentReportNewResponse.SessionsItem session;
    CustomViewPager viewPager;
    boolean isEysActive, isSubscriptionActive;
    SharedPreferenceManager sharedPreferenceManager;
    private ImageView userIcon;
    private TextView classField, txt_noInfo, divisionField;
    TabLayout tabLayout;
    String subscription_type;


    public ReportTypeFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read from the activity's intent rather than from fragment arguments, so this fragment
        // depends on being hosted by an activity started with these extras; missing booleans
        // default to false.
        session = (GetStudentReportNewResponse.SessionsItem) getActivity().getIntent().getSerializableExtra("session");
        isEysActive = getActivity().getIntent().getBooleanExtra("isEysActive",false);
        isSubscriptionActive = getActivity().getIntent().getBooleanExtra("isSubscriptionActive", false);
        subscription_type = getActivity().getIntent().getStringExtra("subscription_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_report_type, container, false);

        view.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());
        userIcon = view.findViewById(R.id.user_image);
        noInfoTextView = view.findViewById(R.id.noinfotext);


        userName = view.findViewById(R.id.user_name_field);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.tabAttendancePager);


        classField = view.findViewById(R.id.class_field);
        txt_noInfo = view.findViewById(R.id.txt_noInfo);
        divisionField = view.findViewById(R.id.division_field);

        sharedPreferenceManager = new SharedPreferenceManager(getActivity().getApplicationContext());
        LoginResponse loginResponse = sharedPreferenceManager.getUserInfo().getData();
        userName.setText(String.format("%s", loginResponse.getFullName()));
        Picasso.get().load(loginResponse.getAvatar()).placeholder(R.drawable.man).transform(new CircleTransform()).into(userIcon);
        classField.setText(String.format("Class: %s", loginResponse.getClassField()));
        divisionField.setText(String.format("Division/Arm: %s", loginResponse.getDivisionArm()));


        // The adapter is set before setupWithViewPager so the tabs are built from its two pages.
        setupViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);

        // Branches are checked in order and the first match wins. For example, isEysActive false
        // hides the tabs whatever the session holds, and the pager stays on its default first page
        // (Pri & Sec).
        if (!isEysActive) {

            tabLayout.setVisibility(View.GONE);
            viewPager.disableScroll(true);

        }
       else if (session.isExamExist()&& session.isEysExist()) {
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.disableScroll(false);

        } else if (!session.isExamExist()&& !session.isEysExist()) {
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            txt_noInfo.setVisibility(View.VISIBLE);
        }

        else if (session.isExamExist()) {
            tabLayout.setVisibility(View.GONE);
            viewPager.disableScroll(true);
            viewPager.setCurrentItem(0);
        } else if (session.isEysExist()) {
            tabLayout.setVisibility(View.GONE);
            viewPager.disableScroll(true);
            viewPager.setCurrentItem(1);

        }


        // Keeps the pager in step with a tapped tab; unselect and reselect need no action.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        return view;
    }


    /**
     * Page order fixes the indexes used in onCreateView: Pri & Sec Report at 0, Early Years Report
     * at 1. Using the child fragment manager ties the pages to this fragment rather than to the
     * activity.
     */
    private void setupViewPager(ViewPager viewPager) {
        TimelinePagerAdapter adapter = new TimelinePagerAdapter(getChildFragmentManager());
        adapter.addFragment(new SelectReportFragment().newInstance(session,subscription_type,isSubscriptionActive), "Pri & Sec Report");
        adapter.addFragment(new EarlyYearReportFragment().newInstance(session,subscription_type,isSubscriptionActive), "Early Years Report");
        viewPager.setAdapter(adapter);



    }
}
