/*
 * Builds the parent fee screen: a header with the user's name, avatar, class, division and school
 * type from the stored login data, a three-page pager, and a currency-symbol request whose result
 * goes into PayActivity.currency. onCreateView picks the starting page in sequence, and the last
 * setting wins: page 1 when the user arrives from a report or the fee tour step is unseen, page 2
 * when the intent asks for the receipt or carries the matching push type. The static textHelp,
 * which FeeDetailFragment uses to start its tour, is visible only while page 1 is selected.
 * goToPage restyles the three header texts for the selected page.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.timeline.TimelinePagerAdapter;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.FeeSymbol;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Three-page fee screen: all fees (0), Make Payments (1, FeeDetailFragment) and fees status (2).
 * The header texts allFeesTab, makePaymentsTab and feesStatusTab follow those indexes in goToPage.
 */
public class FeeFragment extends Fragment {



    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public static int outstanding;

    private String mParam1;
    private String mParam2;
    private TextView allFeesTab;
    private TextView makePaymentsTab;
    /**
     * Public and static so FeeDetailFragment can attach its click handler. It is reassigned on
     * every onCreateView, so it refers to the most recently created view.
     */
    public static TextView textHelp;
    private TextView feesStatusTab;
    private LinearLayout tabContainer;
    private ViewPager viewPager;
    TabLayout tabLayout;
    private ImageView userIcon;
    private TextView userName;
    private TextView schoolStatus;
    private TextView classField;
    private TextView divisionField;
    SharedPreferenceManager sharedPreferenceManager;


    public FeeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        // onCreateView and getFeeSymbol each build their own local manager rather than using this
        // field.
        sharedPreferenceManager = new SharedPreferenceManager(getActivity().getApplicationContext());

    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fee_fragment, container, false);

        view.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());

        // The header ids do not follow the field names: All Fees is timeline_tab2, Make Payments
        // is timeline_tab, and Fees Status is notification_tab.
        allFeesTab = view.findViewById(R.id.timeline_tab2);
        makePaymentsTab = view.findViewById(R.id.timeline_tab);
        textHelp = view.findViewById(R.id.textHelp);
        feesStatusTab = view.findViewById(R.id.notification_tab);
        tabContainer = view.findViewById(R.id.tab_container);
        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tabLayout);
        userIcon = view.findViewById(R.id.user_image);
        userName = view.findViewById(R.id.user_name_field);
        schoolStatus = view.findViewById(R.id.school_type_field);
        classField = view.findViewById(R.id.class_field);
        divisionField = view.findViewById(R.id.division_field);


        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getActivity().getApplicationContext());
        LoginResponse info = sharedPreferenceManager.getUserInfo().getData();

        // String.format with %s prints "null" for a missing name, class, division or school type
        // instead of throwing.
        userName.setText(String.format("%s", info.getFullName()));
        Picasso.get().load(info.getAvatar()).placeholder(R.drawable.man).transform(new CircleTransform()).into(userIcon);
        classField.setText(String.format("Class: %s", info.getClassField()));
        divisionField.setText(String.format("Division/Arm: %s", info.getDivisionArm()));
        schoolStatus.setText(String.format("School Type: %s", info.getSchool_type()));

        // The request runs asynchronously; the pager is built without waiting for the currency.
        getFeeSymbol();
        setupViewPager(viewPager);
        // As in FeeDetailFragment, the adapter is set before setupWithViewPager so the tabs come
        // from its three pages.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
        if(sharedPreferenceManager.getFromwhere().equals("report")){
            viewPager.setCurrentItem(1);
        }

        SharedPreferences preferences = getActivity().getSharedPreferences("APP_TARTGET", Context.MODE_PRIVATE);
        boolean isSeen = preferences.getBoolean("student_fee_icon", false);

        // An unseen student_fee_icon step, the key FeeDetailFragment.onValueChange checks before
        // starting its tour, opens Make Payments, where that tour begins.
        if (!isSeen){
            viewPager.setCurrentItem(1);
        }

        // Visibility is set before the receipt check and hidden again after it. Example: an unseen
        // tour plus movetoReciept=true goes to page 1 (help shown), then to page 2 (help hidden).
        if(viewPager.getCurrentItem() == 1){
            textHelp.setVisibility(View.VISIBLE);
        }
        if(getActivity().getIntent()!=null){
            // getBooleanExtra returns false when the extra is absent, so only an explicit true
            // opens the receipt page.
            Boolean flag = getActivity().getIntent().getBooleanExtra("movetoReciept",false);
            if(flag){
                viewPager.setCurrentItem(2);
            }
        }
        if(viewPager.getCurrentItem() != 1){
            textHelp.setVisibility(View.GONE);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // With three pages this shows help only for position 1, the Make Payments page.
                if (tab.getPosition() != 0 && tab.getPosition() != 2){
                    textHelp.setVisibility(View.VISIBLE);

                }else{
                    textHelp.setVisibility(View.GONE);
                }
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        String tab = getActivity().getIntent().getStringExtra("push_type");
        // getStringExtra returns null when the extra is missing, hence the guard before equals.
        if(tab != null){
            // Only an exact match of this push type opens the fees status page.
            if (tab.equals("Cyvaren School Management System")) {
                viewPager.setCurrentItem(2);
            }
        }
        // Added last; the header is styled for the starting page once it is set.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,  int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                goToPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The starting page was chosen before the listener existed, so it has to be styled here
        // directly.
        goToPage(viewPager.getCurrentItem());
        return view;
    }

    private void setupViewPager(ViewPager viewPager) {
        TimelinePagerAdapter adapter = new TimelinePagerAdapter(getChildFragmentManager());
        adapter.addFragment(new AllFeeFragment(), "All Fees Details");
        adapter.addFragment(new FeeDetailFragment(), "Make Payments");
        adapter.addFragment(new FeesStatusFragment(), "Fees Status");
        viewPager.setAdapter(adapter);
    }

    public void getFeeSymbol() {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getActivity().getApplicationContext());
        // The dialog opened here is closed as the first step of both callbacks.
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        LoginResponse userInfo = sharedPreferenceManager.getUserInfo().getData();
        Call<FeeSymbol> call = apiInterface.getFeeSymbolPost(Constants.getHeaders(), userInfo.getUserName());
        call.enqueue(new Callback<FeeSymbol>() {
            @Override
            public void onResponse( Call<FeeSymbol> call,  Response<FeeSymbol> response) {
                new ShowDialog(getActivity()).hide(true);
                // The fragment may have been detached while the request was in flight; without
                // this check getActivity() would be null in the Toast calls.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    // A successful HTTP response with an empty body changes nothing and leaves the
                    // currency as it was.
                    if (response.body() != null) {
                        // This is the status inside the body, separate from the HTTP status.
                        // Example: HTTP 200 with a body statusCode of 404 clears the currency to
                        // "" and shows the body's message.
                        if (response.body().getStatusCode() == 200) {
                            PayActivity.currency = response.body().getData();
                        } else {
                            PayActivity.currency = "";
                            Toast.makeText(getActivity().getApplicationContext(), "" + response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // A failed HTTP response is read as BaseResponse JSON from the error body
                    // (or its HTTP status when that is not JSON), used here only for its message.
                    BaseResponse baseResp = BaseResponse.error(response);
                    Toast.makeText(getActivity().getApplicationContext(), baseResp.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure( Call<FeeSymbol> call,  Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                // A transport failure leaves PayActivity.currency untouched; "" + a null message
                // shows the text "null".
                Toast.makeText(getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The selected header text gets 16sp, nav_on and black text; the other two get 14sp, nav_off
     * and navigation_disable. An index outside 0 to 2 leaves the styling unchanged.
     */
    private void goToPage(int index){
        if(index == 0){
            allFeesTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            makePaymentsTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            feesStatusTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            allFeesTab.setBackgroundResource(R.drawable.nav_on);
            makePaymentsTab.setBackgroundResource(R.drawable.nav_off);
            feesStatusTab.setBackgroundResource(R.drawable.nav_off);

            allFeesTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
            makePaymentsTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
            feesStatusTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
        }else if(index == 1){
            allFeesTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            makePaymentsTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            feesStatusTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            allFeesTab.setBackgroundResource(R.drawable.nav_off);
            makePaymentsTab.setBackgroundResource(R.drawable.nav_on);
            feesStatusTab.setBackgroundResource(R.drawable.nav_off);

            allFeesTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
            makePaymentsTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
            feesStatusTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
        }else if(index == 2){
            allFeesTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            makePaymentsTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            feesStatusTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            allFeesTab.setBackgroundResource(R.drawable.nav_off);
            makePaymentsTab.setBackgroundResource(R.drawable.nav_off);
            feesStatusTab.setBackgroundResource(R.drawable.nav_on);

            allFeesTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
            makePaymentsTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
            feesStatusTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
        }
    }

    /**
     * Returns null until a FeeFragment view has been created, because the static field is assigned
     * only in onCreateView.
     */
    public static TextView getTextHelp(){
        return textHelp;
    }
}
