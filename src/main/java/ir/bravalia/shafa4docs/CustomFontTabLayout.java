/*
 * TabLayout that, after the normal ViewPager setup, rebuilds the tabs from the pager adapter's
 * titles and applies the iransansfont.ttf asset font to each tab's title view. It relies on the
 * tab strip being the layout's first child and needs the pager to have an adapter.
 */
package ir.bravalia.shafa4docs;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class CustomFontTabLayout extends TabLayout {

    public CustomFontTabLayout(Context context) {
        super(context);
    }

    public CustomFontTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFontTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setupWithViewPager(final ViewPager viewPager) {
        super.setupWithViewPager(viewPager);

        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "iransansfont.ttf");
        if (tf != null) {

            // Clears the tabs the superclass created so each page gets exactly one tab, added in
            // order j, which makes vg.getChildAt(j) the tab just added.
            removeAllTabs();

            ViewGroup vg = (ViewGroup) getChildAt(0);

            PagerAdapter adapter = viewPager.getAdapter();

            int tabsCount = adapter.getCount();

            for (int j = 0; j < tabsCount; j++) {
                TabLayout.Tab tab = newTab();
                tab.setText(adapter.getPageTitle(j));
                addTab(tab);
                ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);

                // the tab's title view is its second child
                ((TextView) vgTab.getChildAt(1)).setTypeface(tf);
            }
        }
    }

}
