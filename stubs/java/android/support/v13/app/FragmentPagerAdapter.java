/*
 * Stand-in for support-v13's FragmentPagerAdapter (not served by the registry): a PagerAdapter over
 * framework Fragments, each page's fragment added once and then shown or detached. Called members only.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tags each page's fragment by container id and position; the library tags by getItemId and also
 * sets menu visibility and user-visible hints, which this stub skips.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {
	private final FragmentManager fm;
	private FragmentTransaction transaction;

	public FragmentPagerAdapter(FragmentManager fm) {
		this.fm = fm;
	}

	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (transaction == null) transaction = fm.beginTransaction();
		String tag = "pager:" + container.getId() + ":" + position;
		Fragment f = fm.findFragmentByTag(tag);
		if (f != null) {
			transaction.attach(f);
		} else {
			f = getItem(position);
			transaction.add(container.getId(), f, tag);
		}
		return f;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (transaction == null) transaction = fm.beginTransaction();
		transaction.detach((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			transaction.commitAllowingStateLoss();
			transaction = null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
