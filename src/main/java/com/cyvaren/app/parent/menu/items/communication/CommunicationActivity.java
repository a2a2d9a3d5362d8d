/*
 * Shows the personal and group message lists as two tabs of a ViewPager and keeps each tab title
 * in step with its unread total. Each fragment gets this activity as its listener and calls back
 * when its count changes. The titles read the totals stored in SharedPreferenceManager rather than
 * values passed in.
 */
package com.cyvaren.app.parent.menu.items.communication;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.timeline.TimelinePagerAdapter;
import com.google.android.material.tabs.TabLayout;

/** The messages of a parent or staff member: the personal and the group chats as tabs, each titled with its unread total. */
public class CommunicationActivity extends AppCompatActivity
        implements MessagesCommunicationFragment.OnPersonalUnreadListener, GroupMessagesCommunicationFragment.OnGroupUnreadListener {

    /**
     * Kept so the listener callbacks can retitle tabs after onCreate.
     */
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.communication_activity);
        setTitle(R.string.messages);
        MessagesCommunicationFragment personal = new MessagesCommunicationFragment();
        // Listeners are set before the fragments go into the adapter, so a count update during
        // their first load is not lost.
        personal.setOnPersonalUnreadListener(this);
        GroupMessagesCommunicationFragment groups = new GroupMessagesCommunicationFragment();
        groups.setOnGroupUnreadListener(this);
        // both pages stay resumed: each fetches its list and takes the pushes while resumed
        TimelinePagerAdapter adapter = new TimelinePagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
        adapter.addFragment(personal, getString(R.string.messages_personal));
        adapter.addFragment(groups, getString(R.string.messages_groups));
        ViewPager pager = findViewById(R.id.view_pager);
        pager.setAdapter(adapter);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(pager);
        // Titles are set from the stored totals right after setupWithViewPager. That order
        // matters: the tabs exist only once the pager is linked, and getTabAt would return null
        // before then.
        onPersonalUnreadUpdate();
        updateGroupUnreadCount();
    }

    @Override
    public void onPersonalUnreadUpdate() {
        // Position 0 is the personal tab because it was added to the adapter first; the group tab
        // is position 1.
        setTabTitle(0, R.string.messages_personal, new SharedPreferenceManager(this).getTotalPersonalUnreadCount());
    }

    @Override
    public void updateGroupUnreadCount() {
        setTabTitle(1, R.string.messages_groups, new SharedPreferenceManager(this).getTotalGroupUnreadCount());
    }

    private void setTabTitle(int position, int title, int unread) {
        String text = getString(title);
        // With 3 unread, the tab shows messages_tab_unread formatted with the title and 3; with 0
        // or fewer, it shows the plain title.
        tabLayout.getTabAt(position).setText(unread > 0 ? getString(R.string.messages_tab_unread, text, unread) : text);
    }
}
