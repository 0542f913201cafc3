/*
 * Shows the ads passed in the "ads" parcelable list extra as swipeable fragment pages, with a tab
 * indicator and a close button. The activity finishes at once if the extra is missing.
 */
package ir.bravalia.shafa4docs;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import ir.bravalia.shafa4docs.model.AdItem;

import java.util.ArrayList;
import java.util.List;

public class AdActivity extends android.support.v7.app.AppCompatActivity {

    List<AdItem> ads = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        ViewPager viewPager = findViewById(R.id.viewPager);
        ads = getIntent().getParcelableArrayListExtra("ads");
        if (ads == null) {
            finish();
            return;
        }
        // The limit equals the ad count, so every page stays alive. With 5 ads, all 5 fragments
        // are kept.
        viewPager.setOffscreenPageLimit(ads.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public android.support.v4.app.Fragment getItem(int position) {
                return AdFragment.newInstance(ads.get(position));
            }

            @Override
            public int getCount() {
                return ads.size();
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Each tab view is taken from the TabLayout's first child, so this relies on that
            // internal layout. The margins of 8 are raw pixels.
            View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
            p.setMargins(8, 0, 8, 0);
            // This is needed so the changed margins take effect.
            tab.requestLayout();
        }
    }
}
