/*
 * Binds the fourteen views of a cancelled-appointment row into the fields of CanceledViewHolder
 * and returns an Unbinder that clears them again. bind finds each view by id under source, casts
 * it to the field's type and assigns it. InnerUnbinder keeps the holder until unbind sets every
 * one of those fields to null. The holder's constructor calls ButterKnife.bind, which reaches bind
 * here; unbind may run once, and a second call throws.
 */
package com.health.rehabair.doctor.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.health.rehabair.doctor.R;

/**
 * T may be CanceledViewHolder or a subclass of it, so one binder serves both.
 */
public class HotelEntityAdapter$CanceledViewHolder$$ViewBinder<T extends HotelEntityAdapter.CanceledViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // Obtained through the overridable createUnbinder, so a subclass can return an unbinder whose
    // unbind also clears its own extra fields.
    InnerUnbinder unbinder = createUnbinder(target);
    // findRequiredView throws when the id is absent under source, and castView throws when the
    // view has another type; the quoted field description goes into that exception's message. The
    // adapter inflates main_list_item_task_canceled for this holder, so that layout must contain
    // every id bound below.
    target.ivDataColor = finder.castView(finder.findRequiredView(source, R.id.iv_data_color, "field 'ivDataColor'"), R.id.iv_data_color, "field 'ivDataColor'");
    target.tvMemberName = finder.castView(finder.findRequiredView(source, R.id.tv_member_name, "field 'tvMemberName'"), R.id.tv_member_name, "field 'tvMemberName'");
    target.tvServiceItemCount = finder.castView(finder.findRequiredView(source, R.id.tv_service_item_count, "field 'tvServiceItemCount'"), R.id.tv_service_item_count, "field 'tvServiceItemCount'");
    target.ivUserType = finder.castView(finder.findRequiredView(source, R.id.iv_user_type, "field 'ivUserType'"), R.id.iv_user_type, "field 'ivUserType'");
    target.tvTime = finder.castView(finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'"), R.id.tv_time, "field 'tvTime'");
    target.tvUnreadCount = finder.castView(finder.findRequiredView(source, R.id.tv_unread_count, "field 'tvUnreadCount'"), R.id.tv_unread_count, "field 'tvUnreadCount'");
    target.content = finder.castView(finder.findRequiredView(source, R.id.content, "field 'content'"), R.id.content, "field 'content'");
    target.tvExpectStartTime = finder.castView(finder.findRequiredView(source, R.id.tv_expect_start_time, "field 'tvExpectStartTime'"), R.id.tv_expect_start_time, "field 'tvExpectStartTime'");
    target.tvExpectDuration = finder.castView(finder.findRequiredView(source, R.id.tv_expect_duration, "field 'tvExpectDuration'"), R.id.tv_expect_duration, "field 'tvExpectDuration'");
    target.tvAddress = finder.castView(finder.findRequiredView(source, R.id.tv_address, "field 'tvAddress'"), R.id.tv_address, "field 'tvAddress'");
    target.tvCancelName = finder.castView(finder.findRequiredView(source, R.id.tv_cancel_name, "field 'tvCancelName'"), R.id.tv_cancel_name, "field 'tvCancelName'");
    target.tvCancelReason = finder.castView(finder.findRequiredView(source, R.id.tv_cancel_reason, "field 'tvCancelReason'"), R.id.tv_cancel_reason, "field 'tvCancelReason'");
    target.ivTag = finder.castView(finder.findRequiredView(source, R.id.iv_tag, "field 'ivTag'"), R.id.iv_tag, "field 'ivTag'");
    target.layoutContent = finder.castView(finder.findRequiredView(source, R.id.layout_content, "field 'layoutContent'"), R.id.layout_content, "field 'layoutContent'");
    // Callers keep this unbinder to release the view references later.
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  /**
   * Holds the bound holder so that unbind can reach the same fields that bind filled.
   */
  protected static class InnerUnbinder<T extends HotelEntityAdapter.CanceledViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target means unbind already ran, so a repeated call throws instead of passing
      // silently.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the reference after clearing the fields is what arms the check above.
      target = null;
    }

    /**
     * Clears exactly the fields bind assigned. A view added to bind must be added here too, or the
     * holder keeps referencing it after unbind.
     */
    protected void unbind(T target) {
      target.ivDataColor = null;
      target.tvMemberName = null;
      target.tvServiceItemCount = null;
      target.ivUserType = null;
      target.tvTime = null;
      target.tvUnreadCount = null;
      target.content = null;
      target.tvExpectStartTime = null;
      target.tvExpectDuration = null;
      target.tvAddress = null;
      target.tvCancelName = null;
      target.tvCancelReason = null;
      target.ivTag = null;
      target.layoutContent = null;
    }
  }
}
