/*
 * Binds the thirteen views of an in-progress appointment row into UnderWayAppointViewHolder and
 * returns an Unbinder for them. bind looks up each id under source, casts the view to the field's
 * type and assigns it. InnerUnbinder later sets the same fields to null. ButterKnife.bind in the
 * holder's constructor leads here; the unbinder works once, and a second unbind throws.
 */
package com.health.rehabair.doctor.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.health.rehabair.doctor.R;

/**
 * T may be UnderWayAppointViewHolder or a subclass of it.
 */
public class HotelEntityAdapter$UnderWayAppointViewHolder$$ViewBinder<T extends HotelEntityAdapter.UnderWayAppointViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // Built through createUnbinder, so a subclass binder can supply an unbinder that clears extra
    // fields too.
    InnerUnbinder unbinder = createUnbinder(target);
    // Each lookup throws, carrying the quoted field description, when the id is absent under
    // source or the view has another type. main_list_item_task_non_execution, which the adapter
    // inflates for this holder, must therefore contain all thirteen ids.
    target.ivDataColor = finder.castView(finder.findRequiredView(source, R.id.iv_data_color, "field 'ivDataColor'"), R.id.iv_data_color, "field 'ivDataColor'");
    target.tvMemberName = finder.castView(finder.findRequiredView(source, R.id.tv_member_name, "field 'tvMemberName'"), R.id.tv_member_name, "field 'tvMemberName'");
    target.tvServiceItemCount = finder.castView(finder.findRequiredView(source, R.id.tv_service_item_count, "field 'tvServiceItemCount'"), R.id.tv_service_item_count, "field 'tvServiceItemCount'");
    target.ivUserType = finder.castView(finder.findRequiredView(source, R.id.iv_user_type, "field 'ivUserType'"), R.id.iv_user_type, "field 'ivUserType'");
    target.tvTime = finder.castView(finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'"), R.id.tv_time, "field 'tvTime'");
    target.content = finder.castView(finder.findRequiredView(source, R.id.content, "field 'content'"), R.id.content, "field 'content'");
    target.tvExpectStartTime = finder.castView(finder.findRequiredView(source, R.id.tv_expect_start_time, "field 'tvExpectStartTime'"), R.id.tv_expect_start_time, "field 'tvExpectStartTime'");
    target.tvExpectDuration = finder.castView(finder.findRequiredView(source, R.id.tv_expect_duration, "field 'tvExpectDuration'"), R.id.tv_expect_duration, "field 'tvExpectDuration'");
    target.tvAddress = finder.castView(finder.findRequiredView(source, R.id.tv_address, "field 'tvAddress'"), R.id.tv_address, "field 'tvAddress'");
    target.btnExecute = finder.castView(finder.findRequiredView(source, R.id.btn_execute, "field 'btnExecute'"), R.id.btn_execute, "field 'btnExecute'");
    target.btnCancelExecute = finder.castView(finder.findRequiredView(source, R.id.btn_cancel_execute, "field 'btnCancelExecute'"), R.id.btn_cancel_execute, "field 'btnCancelExecute'");
    target.ivTag = finder.castView(finder.findRequiredView(source, R.id.iv_tag, "field 'ivTag'"), R.id.iv_tag, "field 'ivTag'");
    target.layoutContent = finder.castView(finder.findRequiredView(source, R.id.layout_content, "field 'layoutContent'"), R.id.layout_content, "field 'layoutContent'");
    // This unbinder is what later releases the bound views.
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends HotelEntityAdapter.UnderWayAppointViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is null once unbind has run, so a repeated call throws IllegalStateException here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the holder reference after clearing its fields arms the check above.
      target = null;
    }

    /**
     * Keep this list identical to the fields assigned in bind, or a view stays referenced after
     * unbind.
     */
    protected void unbind(T target) {
      target.ivDataColor = null;
      target.tvMemberName = null;
      target.tvServiceItemCount = null;
      target.ivUserType = null;
      target.tvTime = null;
      target.content = null;
      target.tvExpectStartTime = null;
      target.tvExpectDuration = null;
      target.tvAddress = null;
      target.btnExecute = null;
      target.btnCancelExecute = null;
      target.ivTag = null;
      target.layoutContent = null;
    }
  }
}
