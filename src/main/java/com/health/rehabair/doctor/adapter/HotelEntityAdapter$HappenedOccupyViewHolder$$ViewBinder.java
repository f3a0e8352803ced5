/*
 * Binds the four views of an occupancy row in the happened group (item name, time, content and
 * remark) into HappenedOccupyViewHolder. It returns an unbinder that sets them back to null once;
 * a second unbind throws IllegalStateException.
 */
package com.health.rehabair.doctor.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.health.rehabair.doctor.R;

public class HotelEntityAdapter$HappenedOccupyViewHolder$$ViewBinder<T extends HotelEntityAdapter.HappenedOccupyViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    // Throws with the quoted field name if main_list_item_task_occupy lacks the id or the view has
    // another type.
    target.tvOccupyItemName = finder.castView(finder.findRequiredView(source, R.id.tv_occupy_item_name, "field 'tvOccupyItemName'"), R.id.tv_occupy_item_name, "field 'tvOccupyItemName'");
    target.tvTime = finder.castView(finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'"), R.id.tv_time, "field 'tvTime'");
    target.content = finder.castView(finder.findRequiredView(source, R.id.content, "field 'content'"), R.id.content, "field 'content'");
    target.tvRemark = finder.castView(finder.findRequiredView(source, R.id.tv_remark, "field 'tvRemark'"), R.id.tv_remark, "field 'tvRemark'");
    return unbinder;
  }

  /**
   * Overridable so a subclass can clear further fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends HotelEntityAdapter.HappenedOccupyViewHolder> implements Unbinder {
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

    /**
     * Clears the same four fields that bind set.
     */
    protected void unbind(T target) {
      target.tvOccupyItemName = null;
      target.tvTime = null;
      target.content = null;
      target.tvRemark = null;
    }
  }
}
