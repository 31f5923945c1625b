/*
 * Binds the activity's 25 view fields to views found by id under a root view, and clears them
 * again on unbind. The constructor must run once the layout holding all these ids is in place.
 * findRequiredViewAsType fails when an id is missing or its view has a different type, and names
 * the field in its message. unbind sets every field to null and then the target, so each binding
 * can be unbound only once.
 */
package com.beltezo.rfidlock.activity.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beltezo.rfidlock.R;

/**
 * Holds the target only from construction until unbind. The generic bound lets the same binder
 * serve subclasses of the activity.
 */
public class ChangeServerActivity_ViewBinding<T extends ChangeServerActivity> implements Unbinder {
  protected T target;

  public ChangeServerActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each quoted string names the field for the error raised if that lookup fails.
    target.img1 = Utils.findRequiredViewAsType(source, R.id.img_check1, "field 'img1'", ImageView.class);
    target.img2 = Utils.findRequiredViewAsType(source, R.id.img_check2, "field 'img2'", ImageView.class);
    target.img3 = Utils.findRequiredViewAsType(source, R.id.img_check3, "field 'img3'", ImageView.class);
    target.img4 = Utils.findRequiredViewAsType(source, R.id.img_check4, "field 'img4'", ImageView.class);
    target.img5 = Utils.findRequiredViewAsType(source, R.id.img_check5, "field 'img5'", ImageView.class);
    target.tv1 = Utils.findRequiredViewAsType(source, R.id.tv1, "field 'tv1'", TextView.class);
    target.tv2 = Utils.findRequiredViewAsType(source, R.id.tv2, "field 'tv2'", TextView.class);
    target.tv3 = Utils.findRequiredViewAsType(source, R.id.tv3, "field 'tv3'", TextView.class);
    target.tv4 = Utils.findRequiredViewAsType(source, R.id.tv4, "field 'tv4'", TextView.class);
    target.tv5 = Utils.findRequiredViewAsType(source, R.id.tv5, "field 'tv5'", TextView.class);
    target.detail1 = Utils.findRequiredViewAsType(source, R.id.img_detail1, "field 'detail1'", ImageView.class);
    target.detail2 = Utils.findRequiredViewAsType(source, R.id.img_detail2, "field 'detail2'", ImageView.class);
    target.detail3 = Utils.findRequiredViewAsType(source, R.id.img_detail3, "field 'detail3'", ImageView.class);
    target.detail4 = Utils.findRequiredViewAsType(source, R.id.img_detail4, "field 'detail4'", ImageView.class);
    target.detail5 = Utils.findRequiredViewAsType(source, R.id.img_detail5, "field 'detail5'", ImageView.class);
    target.linearLayout1 = Utils.findRequiredViewAsType(source, R.id.aty_choose_serve_check1, "field 'linearLayout1'", LinearLayout.class);
    target.linearLayout2 = Utils.findRequiredViewAsType(source, R.id.aty_choose_serve_check2, "field 'linearLayout2'", LinearLayout.class);
    target.linearLayout3 = Utils.findRequiredViewAsType(source, R.id.aty_choose_serve_check3, "field 'linearLayout3'", LinearLayout.class);
    target.linearLayout4 = Utils.findRequiredViewAsType(source, R.id.aty_choose_serve_check4, "field 'linearLayout4'", LinearLayout.class);
    target.linearLayout5 = Utils.findRequiredViewAsType(source, R.id.aty_choose_serve_check5, "field 'linearLayout5'", LinearLayout.class);
    target.rv1 = Utils.findRequiredViewAsType(source, R.id.rv1, "field 'rv1'", RecyclerView.class);
    target.rv2 = Utils.findRequiredViewAsType(source, R.id.rv2, "field 'rv2'", RecyclerView.class);
    target.rv3 = Utils.findRequiredViewAsType(source, R.id.rv3, "field 'rv3'", RecyclerView.class);
    target.rv4 = Utils.findRequiredViewAsType(source, R.id.rv4, "field 'rv4'", RecyclerView.class);
    target.rv5 = Utils.findRequiredViewAsType(source, R.id.rv5, "field 'rv5'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws, rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.img1 = null;
    target.img2 = null;
    target.img3 = null;
    target.img4 = null;
    target.img5 = null;
    target.tv1 = null;
    target.tv2 = null;
    target.tv3 = null;
    target.tv4 = null;
    target.tv5 = null;
    target.detail1 = null;
    target.detail2 = null;
    target.detail3 = null;
    target.detail4 = null;
    target.detail5 = null;
    target.linearLayout1 = null;
    target.linearLayout2 = null;
    target.linearLayout3 = null;
    target.linearLayout4 = null;
    target.linearLayout5 = null;
    target.rv1 = null;
    target.rv2 = null;
    target.rv3 = null;
    target.rv4 = null;
    target.rv5 = null;

    // Clearing target last means the null check above catches any later call.
    this.target = null;
  }
}
