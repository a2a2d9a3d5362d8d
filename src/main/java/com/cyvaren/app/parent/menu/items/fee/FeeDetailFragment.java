/*
 * Hosts the Make Payments page as a two-page pager (fee info at index 0, the ICT subscription page
 * at index 1) and runs a guided tour over views that the fee adapters expose through static
 * fields. A tour starts when FeeFragment's static help text is tapped or when FeesInfoFragment
 * calls the onValueChange callback registered in onCreateView; both paths go through setToolTip.
 * setToolTip chooses the tour from the subscription mode, whether the subscription is active and
 * its type, all read from SharedPreferenceManager. Each target carries a one-time key, and
 * resetHelp clears all four keys before any tour runs. The help click handler relies on
 * FeeFragment having assigned textHelp, which its onCreateView does before building the pager that
 * holds this fragment.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.timeline.TimelinePagerAdapter;
import com.cyvaren.app.tools.CustomViewPager;
import com.google.android.material.tabs.TabLayout;
import com.mobiona.showcaseview.TapTarget;
import com.mobiona.showcaseview.TapTargetSequence;

public class FeeDetailFragment extends Fragment implements FeesInfoFragment.ValueChanged {
    CustomViewPager viewPager;
    TextView textH;
    TabLayout tabLayout;
    /**
     * Each holds the last sequence started by showShowcaseView,
     * showShowcaseViewInActiveSubscription or showShowcaseViewSession, in that order.
     */
    TapTargetSequence feeSequence, termSequence, sessionSequence;
    SharedPreferenceManager sharedPreferenceManager;
    /**
     * Set in onValueChange to the APP_TARTGET store, the same one resetHelp writes.
     */
    SharedPreferences sharedPreferences;
    boolean hasAlreadyShown;
    int value;


    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fee_detail, container, false);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.tabAttendancePager);
        // The adapter must be set before setupWithViewPager so the tabs are built from its two
        // pages.
        setupViewPager(viewPager);
        // Created here rather than in onCreate, so it must come before the reads just below and
        // before any tour, which reads it again inside setToolTip's runnable.
        sharedPreferenceManager = new SharedPreferenceManager(getActivity().getApplicationContext());
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);

        // Passes this fragment's onValueChange to FeesInfoFragment's static setter, so the fee
        // info page can ask for the tour without holding a reference to this fragment.
        FeesInfoFragment.setonValueChangeclicklistener(this::onValueChange);
        // A parent sent here from a report starts on the subscription page.
        if(sharedPreferenceManager.getFromwhere().equals("report")){
            viewPager.setCurrentItem(1);
        }

        // Online mode (matched in any letter case, so "ONLINE" counts) or an inactive subscription
        // hides the tabs and turns off swiping, which leaves the user on whatever page was set
        // just above. Tabs show only for a non-online, active subscription.
        if(sharedPreferenceManager.getsubscriptioMode().equalsIgnoreCase("online")){
            tabLayout.setVisibility(View.GONE);
            viewPager.disableScroll(true);
        }else {
            if(!sharedPreferenceManager.getIssubscriptionactive()){
                tabLayout.setVisibility(View.GONE);
                viewPager.disableScroll(true);
            }else {
                tabLayout.setVisibility(View.VISIBLE);
                viewPager.disableScroll(false);
            }
        }
        // Keeps the pager on the tapped tab's index.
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
             // The help text is disabled on tap so that repeated taps during setToolTip's 1000 ms
             // wait cannot queue several tours; the delayed runnable turns it back on.
             FeeFragment.textHelp.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     FeeFragment.textHelp.setEnabled(false);
                     setToolTip();
                 }
             });
        return view;
    }

    /**
     * Opens page 0 first because every tour starts on FeesInfoAdapter's tv_fee. The tour waits
     * 1000 ms so the pages can lay out and the static adapter views get assigned. If a required
     * view is still null, no tour starts, but help is re-enabled anyway. A page left by then does
     * nothing: its help went with it, and the next fee screen's help starts enabled.
     */
    private void setToolTip() {
        if (viewPager != null && viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                // Clearing the one-time keys first lets the tour replay on every help request, not
                // just the first.
                resetHelp();
                FeeFragment.textHelp.setEnabled(true);
                // Tour choice: online, or not online with an inactive subscription, gives the
                // one-step tour. An active subscription gives the three-step term tour when the
                // type equals "term" exactly; any other value gives the session tour, so "Term"
                // with a capital T takes the session path.
                if (sharedPreferenceManager.getsubscriptioMode().equalsIgnoreCase("online")) {
                    if (FeesInfoAdapter.MyViewHolder.tv_fee != null)
                        showShowcaseViewInActiveSubscription();
                } else {
                    if (sharedPreferenceManager.getIssubscriptionactive() == false) {
                        if (FeesInfoAdapter.MyViewHolder.tv_fee != null)
                            showShowcaseViewInActiveSubscription();
                    } else {
                        if (sharedPreferenceManager.getSubscrtiptiontype().equals("term")) {
                            if (FeesInfoAdapter.MyViewHolder.tv_fee != null && NewFeesInfoAdapter.checkbox != null && NewFeesInfoAdapter.downloadIcon != null)
                                showShowcaseView();
                        } else {
                            if (FeesInfoAdapter.MyViewHolder.tv_fee != null && NewFeesInfoAdapter.text_fee != null && NewFeesInfoAdapter.downloadIcon != null)
                                showShowcaseViewSession();
                        }
                    }
                }
            }
        }, 1000);
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void setupViewPager(ViewPager viewPager) {
        TimelinePagerAdapter adapter = new TimelinePagerAdapter(getChildFragmentManager());
        adapter.addFragment(new FeesInfoFragment(), "Fee Info/Payment");
        adapter.addFragment(new FeeTermFragment(), "ICT Subscription");
        viewPager.setAdapter(adapter);
    }

    /**
     * Term tour: the fee amount, then the subscription checkbox, then the download icon.
     */
    private void showShowcaseView() {
        termSequence = new TapTargetSequence(getActivity())
                .targets(getTapTargetForView(FeesInfoAdapter.MyViewHolder.tv_fee, 1, "Click on the amount to make payment", "student_fee_icon"),
                        getTapTargetForView(NewFeesInfoAdapter.checkbox, 2, "Select the checkbox to enable you make payment.", "subscription_check_list"),
                        getTapTargetForView(NewFeesInfoAdapter.downloadIcon, 3, "Click on the download icon to download payment receipt", "subscription_download_icon"))
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceStep( TapTarget lastTarget, boolean targetClicked) {
                        // After the first step the pager moves to page 1 for the remaining
                        // targets; later steps find it already there, so it moves only once.
                        if (viewPager.getCurrentItem() == 0) {
                            viewPager.setCurrentItem(1);
                        }

                    }
                        @Override
                        public void onSequenceCanceled( TapTarget lastTarget) {
                        }

                    @Override
                    public void onSequenceFinish() {
                    }
                });
        termSequence.start();
    }


    /**
     * One step only, on the fee page. A parent sent here from a report is then returned to the
     * subscription page, the only one the hidden tabs leave them.
     */
    private void showShowcaseViewInActiveSubscription() {
        feeSequence = new TapTargetSequence(getActivity())
                .targets(getTapTargetForView(FeesInfoAdapter.MyViewHolder.tv_fee, 1, "Click on the amount to make payment", "student_fee_icon"))
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceCanceled( TapTarget lastTarget) {
                    }

                    @Override
                    public void onSequenceFinish() {
                        if (sharedPreferenceManager.getFromwhere().equals("report")) {
                            viewPager.setCurrentItem(1);
                        }
                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

                    }
                });
        feeSequence.start();
    }


    /**
     * Session tour: the same as the term tour, except that step 2 points at the subscription
     * amount instead of the checkbox.
     */
    private void showShowcaseViewSession() {
        sessionSequence = new TapTargetSequence(getActivity())
                .targets(getTapTargetForView(FeesInfoAdapter.MyViewHolder.tv_fee, 1, "Click on the amount to make payment", "student_fee_icon"),
                        getTapTargetForView(NewFeesInfoAdapter.text_fee, 2, "Click on the amount to make payment.", "subscription_fee_icon_for_session"),
                        getTapTargetForView(NewFeesInfoAdapter.downloadIcon, 3, "Click on the download icon to download payment receipt", "subscription_download_icon"))
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceStep( TapTarget lastTarget, boolean targetClicked) {
                        // Same single move to page 1 after the first step as in the term tour.
                        if (viewPager.getCurrentItem() == 0) {
                            viewPager.setCurrentItem(1);
                        }

                    }
                        @Override
                        public void onSequenceCanceled( TapTarget lastTarget) {
                        }

                    @Override
                    public void onSequenceFinish() {
                    }
                });
        sessionSequence.start();
    }

    /**
     * Applies the styling shared by every step. showCaseId is the one-time key passed to
     * setOneTime, and every key used by the three tours is also cleared by resetHelp. Callers pass
     * views that setToolTip has already checked for null.
     */
    public TapTarget getTapTargetForView( View view, int id, String title, String showCaseId) {
        return TapTarget.forView(view, title)
                .outerCircleColor(R.color.orange_color)// Specify a color for the outer circle
                .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                .targetCircleColor(R.color.white)   // Specify a color for the target circle
                .titleTextSize(20)                  // Specify the size (in sp) of the title text
                .titleTextColor(R.color.white)      // Specify the color of the title text
                .descriptionTextSize(10)            // Specify the size (in sp) of the description text
                .descriptionTextColor(R.color.white)// Specify the color of the description text
                .textColor(R.color.white)            // Specify a color for both the title and description text
                .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                .dimColor(R.color.colorPrimaryDark)   // Dim behind the view with the given color
                .drawShadow(true)                   // Whether to draw a drop shadow or not
                .setOneTime(true, showCaseId)
                .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                .tintTarget(true)                   // Whether to tint the target view's color
                .transparentTarget(true)           // Specify whether the target is transparent (displays the content underneath)
                .targetRadius(60);
    }

    private void resetHelp() {
        // getActivity() is non-null here because the only caller, setToolTip's runnable, returns
        // early when it is null.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("APP_TARTGET", Context.MODE_PRIVATE).edit();
        // Each apply commits the editor's pending edits asynchronously. The four keys cover every
        // showCaseId used by the three tours.
        editor.putBoolean("subscription_download_icon", false).apply();
        editor.putBoolean("subscription_fee_icon_for_session", false).apply();
        editor.putBoolean("subscription_check_list", false).apply();
        editor.putBoolean("student_fee_icon", false).apply();
    }

    @Override
    public void onValueChange() {
        // Reads the same store and key that resetHelp clears, defaulting to false when the key is
        // absent.
        sharedPreferences = getActivity().getSharedPreferences("APP_TARTGET", Context.MODE_PRIVATE);
        boolean isSeen = sharedPreferences.getBoolean("student_fee_icon", false);
        // Only an unseen fee-amount step starts the tour; once student_fee_icon is true, calls
        // from FeesInfoFragment do nothing.
        if (!isSeen) {
            setToolTip();
        }
    }
}
