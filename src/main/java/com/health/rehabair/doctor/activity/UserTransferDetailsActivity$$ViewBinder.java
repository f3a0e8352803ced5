/*
 * Connects the detail screen's layout views to its fields, routes clicks on nine of them to one
 * handler, and later undoes both. bind looks up each view id in source, casts it and stores it on
 * the target. The nine clickable views are also kept in an InnerUnbinder so their listeners can be
 * removed later. unbind clears listeners and target fields once; a second call fails because the
 * unbinder forgets its target. bind must run after the layout is set, since every lookup is
 * required.
 */
package com.health.rehabair.doctor.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.health.rehabair.doctor.R;

public class UserTransferDetailsActivity$$ViewBinder<T extends UserTransferDetailsActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first so each clickable view can be recorded on it as it is bound.
    // createUnbinder is the hook a subclass can override to return an unbinder that clears more.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // findRequiredView throws when the id is absent from source, so a layout missing any of these
    // views stops binding instead of leaving a null field. castView then casts the view to the
    // field's declared type.
    target.mIvAvatar = finder.castView(finder.findRequiredView(source, R.id.iv_avatar, "field 'mIvAvatar'"), R.id.iv_avatar, "field 'mIvAvatar'");
    target.mTvName = finder.castView(finder.findRequiredView(source, R.id.tv_name, "field 'mTvName'"), R.id.tv_name, "field 'mTvName'");
    target.mIvUserType = finder.castView(finder.findRequiredView(source, R.id.iv_user_type, "field 'mIvUserType'"), R.id.iv_user_type, "field 'mIvUserType'");
    target.mTvAge = finder.castView(finder.findRequiredView(source, R.id.tv_age, "field 'mTvAge'"), R.id.tv_age, "field 'mTvAge'");
    target.mIvUserSex = finder.castView(finder.findRequiredView(source, R.id.iv_user_sex, "field 'mIvUserSex'"), R.id.iv_user_sex, "field 'mIvUserSex'");
    target.mTvPhone = finder.castView(finder.findRequiredView(source, R.id.tv_phone, "field 'mTvPhone'"), R.id.tv_phone, "field 'mTvPhone'");
    target.mTvBirthDate = finder.castView(finder.findRequiredView(source, R.id.tv_birth_date, "field 'mTvBirthDate'"), R.id.tv_birth_date, "field 'mTvBirthDate'");
    target.mRvPhotoList = finder.castView(finder.findRequiredView(source, R.id.rv_image_list, "field 'mRvPhotoList'"), R.id.rv_image_list, "field 'mRvPhotoList'");
    // One local view is reused for each clickable entry. It is looked up once, assigned to the
    // field, remembered on the unbinder and given a listener, in that order.
    View view;
    view = finder.findRequiredView(source, R.id.rl_record, "field 'mRlRecord' and method 'onViewClicked'");
    target.mRlRecord = finder.castView(view, R.id.rl_record, "field 'mRlRecord'");
    unbinder.rlRecordView = view;
    // DebouncingOnClickListener drops a repeat click that lands before the previous one has been
    // handled, so a double tap opens one screen. Every listener here passes the clicked view to
    // onViewClicked, which tells the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_recipe, "field 'mRlRecipe' and method 'onViewClicked'");
    target.mRlRecipe = finder.castView(view, R.id.rl_recipe, "field 'mRlRecipe'");
    unbinder.rlRecipeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_booking, "field 'mRlBooking' and method 'onViewClicked'");
    target.mRlBooking = finder.castView(view, R.id.rl_booking, "field 'mRlBooking'");
    unbinder.rlBookingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_daily_bill, "field 'mRlDailyBill' and method 'onViewClicked'");
    target.mRlDailyBill = finder.castView(view, R.id.rl_daily_bill, "field 'mRlDailyBill'");
    unbinder.rlDailyBillView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_user_detail, "field 'llUserDetail' and method 'onViewClicked'");
    target.llUserDetail = finder.castView(view, R.id.ll_user_detail, "field 'llUserDetail'");
    unbinder.llUserDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_msg, "field 'mBtnMsg' and method 'onViewClicked'");
    target.mBtnMsg = finder.castView(view, R.id.btn_msg, "field 'mBtnMsg'");
    unbinder.btnMsgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_pic_layout, "field 'llPicLayout' and method 'onViewClicked'");
    target.llPicLayout = finder.castView(view, R.id.ll_pic_layout, "field 'llPicLayout'");
    unbinder.llPicLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_rehab_target, "field 'rlRehabTarget' and method 'onViewClicked'");
    target.rlRehabTarget = finder.castView(view, R.id.rl_rehab_target, "field 'rlRehabTarget'");
    unbinder.rlRehabTargetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_rehab_scheme, "field 'rlRehabScheme' and method 'onViewClicked'");
    target.rlRehabScheme = finder.castView(view, R.id.rl_rehab_scheme, "field 'rlRehabScheme'");
    unbinder.rlRehabSchemeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    return unbinder;
  }

  /**
   * Returns the unbinder that bind fills in; a subclass may return its own InnerUnbinder subtype
   * here.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  /**
   * Holds the target and each view that got a click listener. These view references are kept apart
   * from the target's fields so unbind can still reach the views to remove their listeners.
   */
  protected static class InnerUnbinder<T extends UserTransferDetailsActivity> implements Unbinder {
    private T target;

    View rlRecordView;

    View rlRecipeView;

    View rlBookingView;

    View rlDailyBillView;

    View llUserDetailView;

    View btnMsgView;

    View llPicLayoutView;

    View rlRehabTargetView;

    View rlRehabSchemeView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Bindings can be cleared only once. target is nulled after the first call, so a second call
      // throws instead of touching the views again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Each listener is removed before the matching field is nulled, so the views stop calling back
     * into the activity. Display-only fields are just nulled.
     */
    protected void unbind(T target) {
      target.mIvAvatar = null;
      target.mTvName = null;
      target.mIvUserType = null;
      target.mTvAge = null;
      target.mIvUserSex = null;
      target.mTvPhone = null;
      target.mTvBirthDate = null;
      target.mRvPhotoList = null;
      rlRecordView.setOnClickListener(null);
      target.mRlRecord = null;
      rlRecipeView.setOnClickListener(null);
      target.mRlRecipe = null;
      rlBookingView.setOnClickListener(null);
      target.mRlBooking = null;
      rlDailyBillView.setOnClickListener(null);
      target.mRlDailyBill = null;
      llUserDetailView.setOnClickListener(null);
      target.llUserDetail = null;
      btnMsgView.setOnClickListener(null);
      target.mBtnMsg = null;
      llPicLayoutView.setOnClickListener(null);
      target.llPicLayout = null;
      rlRehabTargetView.setOnClickListener(null);
      target.rlRehabTarget = null;
      rlRehabSchemeView.setOnClickListener(null);
      target.rlRehabScheme = null;
    }
  }
}
