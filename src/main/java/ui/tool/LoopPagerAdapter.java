/*
 * Adapts a PageFactory to a ViewPager, mapping each pager position onto one of pageCount pages.
 * With looping on and at least two pages, getCount reports Integer.MAX_VALUE and instantiateItem
 * wraps positions with modulo, so the pages repeat. Each created view is added to the pager and
 * also serves as the page key, matched by identity in isViewFromObject.
 */
package ui.tool;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class LoopPagerAdapter extends PagerAdapter {
    private PageFactory factory;//负责生成页面view
    private int pageCount;//原始页面数
    private boolean looping = false;//是否循环滚动

    public LoopPagerAdapter(PageFactory f, int pageCount) {
        factory = f;
        this.pageCount = pageCount;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // instantiateItem returns null when there is no factory or no view, so null keys are
        // skipped here.
        if ( object!=null ) {
            ((ViewPager)container).removeView((View)object);
        }
    }

    @Override
    public int getCount() {
        if ( pageCount>1 && looping) {
            return Integer.MAX_VALUE;
        }
        else {
            return pageCount;
        }
    }

    @Override
    public Object instantiateItem(View container, int position) {
        int p = position;
        if ( pageCount>0 ) {
            // Example: with 3 pages, position 7 maps to page 1. The pageCount check avoids a
            // division by zero.
            p = position % pageCount;
        }
        View v = null;
        if ( factory!=null ) {
            v = factory.instantiateItem((ViewPager) container, p);
            if ( v!=null ) {
                ((ViewPager)container).addView(v, 0);
            }
        }
        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
