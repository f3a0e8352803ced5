/*
 * Looks up the single image view of a photo-strip row, stores it on the row holder, and clears it
 * again on unbind. The lookup is required, so a row layout without iv_image fails while binding.
 * Unbinding works only once, because the unbinder drops its target after the first call and a
 * second call throws.
 */
package com.health.rehabair.doctor.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.health.rehabair.doctor.R;

public class UserTransferDetailsActivity$MyPhotoAdapter$MyViewHolder$$ViewBinder<T extends UserTransferDetailsActivity.MyPhotoAdapter.MyViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.mIvImage = finder.castView(finder.findRequiredView(source, R.id.iv_image, "field 'mIvImage'"), R.id.iv_image, "field 'mIvImage'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends UserTransferDetailsActivity.MyPhotoAdapter.MyViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mIvImage = null;
    }
  }
}
