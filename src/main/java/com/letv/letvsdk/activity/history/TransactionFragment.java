/*
 * Shows one user's transaction history as two swipeable pages with a tab strip above them.
 * onCreate builds the page adapter with a consumption list followed by a pay list, both given
 * userId. The view setup then binds the adapter to the pager, styles the strip and ties it to the
 * pager. This fragment listens to the pager and passes each page event on to the strip.
 * switchToFrag and onDestroy both act on the adapter that onCreate made.
 */
package com.letv.letvsdk.activity.history;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.utils.UIUtils;
import com.letv.letvsdk.widget.AbsBaseFragment;
import com.letv.letvsdk.widget.FragAdapter;
import com.letv.letvsdk.widget.PagerSlidingTabStrip;

public class TransactionFragment extends AbsBaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private PagerSlidingTabStrip mIndicator;
    private ViewPager mViewPager;
    private FragAdapter mFragAdapter;
    /**
     * Set only through the constructor, so a fragment made with the no-argument constructor passes
     * "" to both list pages.
     */
    private String userId = "";

    public TransactionFragment() {
    }

    public TransactionFragment(String userId) {
        this.userId = userId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child fragment manager keeps the two list pages nested inside this fragment rather
        // than in the activity.
        mFragAdapter = new FragAdapter(this.getChildFragmentManager());
        // The order of addFrag fixes the tab indices that switchToFrag uses: 0 is the consumption
        // list and 1 is the pay list.
        mFragAdapter.addFrag(new TransactionListFragment(TransactionListFragment.TransactionType.consumptionRecord, userId));
        mFragAdapter.addFrag(new TransactionListFragment(TransactionListFragment.TransactionType.payRecord, userId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only while mViewGroup is still null, so a later call keeps the tree made the
        // first time.
        if(mViewGroup == null) {
            mViewGroup = (ViewGroup) inflater.inflate(ResourceUtil.getLayoutResource(getActivity(), "sdk_coupon_frag_layout"), container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewPager = (ViewPager)mViewGroup.findViewById(ResourceUtil.getIdResource(getActivity(), "gb_pager"));
        mViewPager.setAdapter(mFragAdapter);
        mIndicator = (PagerSlidingTabStrip)mViewGroup.findViewById(ResourceUtil.getIdResource(getActivity(), "gb_indicator"));
        // The 24 dp offset is turned into pixels for the screen's density; for example, at a
        // density of 2.0 it becomes 48 px.
        mIndicator.setOffsetpx(UIUtils.dipToPx(getActivity(), 24));
        mIndicator.setShouldExpand(true);
        mIndicator.setIndicatorColorResource(ResourceUtil.getColorResource(getActivity(), "sdk_title_green"));
        mIndicator.setUnderlineColorResource(ResourceUtil.getColorResource(getActivity(), "sdk_title_green"));
        mIndicator.setCheckedTextColorResource(ResourceUtil.getColorResource(getActivity(), "sdk_title_green"));
        // Unlike the three calls above, which pass a color resource id, this one passes the color
        // value already resolved from that id.
        mIndicator.setUnCheckedTextColor(getActivity().getResources().getColor(ResourceUtil.getColorResource(getActivity(), "sdk_gray_47")));
        mIndicator.setViewPager(mViewPager);

        // With only two pages, a limit of 2 keeps both list fragments attached while the user
        // swipes between them.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The null check lets onDestroy run without failing if the adapter was never made. Once it
        // is nulled, switchToFrag must not be called.
        if(mFragAdapter != null) {
            mFragAdapter.clear();
            mFragAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        }
    }

    public void switchToFrag(int tab, Object obj) {
        int size = mFragAdapter.getCount();
        // Out-of-range tabs are ignored, so with two pages only 0 and 1 move the pager and the
        // indicator. This needs onCreate and the view setup to have run, because the fields are used.
        if(tab >= 0 && tab < size) {
            mViewPager.setCurrentItem(tab);
            mIndicator.onPageSelected(tab);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Each pager callback is forwarded unchanged, so the strip's underline follows the pager's
        // position and offset.
        mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        mIndicator.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mIndicator.onPageScrollStateChanged(state);
    }
}
