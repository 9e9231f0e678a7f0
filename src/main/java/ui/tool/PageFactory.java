/*
 * Builds the view for one page index when LoopPagerAdapter asks for it.
 */
package ui.tool;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public interface PageFactory {
    View instantiateItem(ViewPager view, int i);
}
