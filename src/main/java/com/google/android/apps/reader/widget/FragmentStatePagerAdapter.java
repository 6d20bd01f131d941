/*
 * Backs a pager with fragments, adding and removing them through a FragmentManager under tags from
 * getItemTag. Page additions and removals between startUpdate and finishUpdate share one
 * transaction, which finishUpdate commits and runs at once. When a page is destroyed, its fragment
 * state is kept by tag and given to a new fragment created later for the same tag. saveState and
 * restoreState carry that state map, and only the primary page shows its menu.
 */
package com.google.android.apps.reader.widget;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;

abstract class FragmentStatePagerAdapter extends PagerAdapter {
  private final FragmentManager mFragmentManager;
  private FragmentTransaction mCurTransaction = null;
  private final Bundle mSavedState = new Bundle();

  private Fragment mCurrentPrimaryItem = null;

  public FragmentStatePagerAdapter(FragmentManager fm) {
    mFragmentManager = fm;
  }
  
  public abstract Fragment getItem(int position);
  /**
   * The tag is both the FragmentManager tag and the saved-state key, so two positions with the
   * same tag would share one fragment and one saved state.
   */
  public abstract String getItemTag(int position);

  @Override
  public void startUpdate(View container) {
  }

  @Override
  public Object instantiateItem(View container, int position) {
    final String itemTag = getItemTag(position);
    // Reuse a fragment that is still attached under this tag
    Fragment fragment = mFragmentManager.findFragmentByTag(itemTag);
    if (fragment == null) {
      if (mCurTransaction == null) {
        mCurTransaction = mFragmentManager.beginTransaction();
      }
      fragment = getItem(position);
      Fragment.SavedState fss = mSavedState.getParcelable(itemTag);
      if (fss != null) {
        fragment.setInitialSavedState(fss);
      }
      // New pages start with the menu hidden; setPrimaryItem shows it for the current page only.
      fragment.setMenuVisibility(false);
      mCurTransaction.add(container.getId(), fragment, itemTag);
    }
    return fragment;
  }

  @Override
  public void destroyItem(View container, int position, Object object) {
    final Fragment fragment = (Fragment)object;
    if (mCurTransaction == null) {
      mCurTransaction = mFragmentManager.beginTransaction();
    }
    // Keep the fragment's state by tag so it can be restored when re-created
    final String tag = fragment.getTag();
    // State is captured before the removal, while the fragment is still attached, since the
    // transaction has not been committed yet.
    mSavedState.putParcelable(tag, mFragmentManager.saveFragmentInstanceState(fragment));
    mCurTransaction.remove(fragment);
  }

  @Override
  public void setPrimaryItem(View container, int position, Object object) {
    final Fragment fragment = (Fragment)object;
    if (fragment != mCurrentPrimaryItem) {
      if (mCurrentPrimaryItem != null) {
        mCurrentPrimaryItem.setMenuVisibility(false);
      }
      if (fragment != null) {
        fragment.setMenuVisibility(true);
      }
      mCurrentPrimaryItem = fragment;
    }
  }

  @Override
  public void finishUpdate(View container) {
    if (mCurTransaction != null) {
      // Committing allows state loss so paging works after the host saved its state; executing now
      // lets later findFragmentByTag and isViewFromObject calls see the result.
      mCurTransaction.commitAllowingStateLoss();
      mCurTransaction = null;
      mFragmentManager.executePendingTransactions();
    }
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return ((Fragment)object).getView() == view;
  }

  @Override
  public Parcelable saveState() {
    // Returns a copy, so later destroys do not change the returned state.
    return new Bundle(mSavedState);
  }

  @Override
  public void restoreState(Parcelable savedState, ClassLoader loader) {
    Bundle bundle = (Bundle)savedState;
    // The loader is needed to unparcel the stored Fragment.SavedState entries.
    bundle.setClassLoader(loader);
    mSavedState.clear();
    mSavedState.putAll(bundle);
  }
  
  @Override
  public void notifyDataSetChanged() {
    // Commit any transactions started while the data set is updated
    startUpdate(null);
    super.notifyDataSetChanged();
    finishUpdate(null);
  }
}
