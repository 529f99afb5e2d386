/*
 * ButterKnife.bind, called from BaseFragment.onCreateView, builds this binding. The constructor
 * finds each required view under source, casts it and stores it on the fragment, then sends clicks
 * from three buttons to the fragment's onClick. It keeps those three views so that unbind can
 * detach them. BaseFragment calls unbind before a second bind or in onDestroy. The fragment's view
 * fields are therefore valid only between those two points.
 */
package com.sydanix.location.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.sydanix.location.R;

/**
 * Connects LocationFragment's annotated fields and the search, ok and locate clicks to views found
 * under source.
 */
public class LocationFragment_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, which is how a second unbind call is detected.
   */
  private LocationFragment target;

  /**
   * These are kept only so unbind can remove the listeners set on these three views.
   */
  private View btnSearchView;
  private View btnOkView;
  private View imgLocationView;

  public LocationFragment_ViewBinding(final LocationFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent under source or the view is not of the given class.
    // The quoted text names the field in that error; the id map_vew is used as it stands.
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.map_vew, "field 'mMapView'", MapView.class);
    target.tvMeLocation = Utils.findRequiredViewAsType(source, R.id.tv_me_location, "field 'tvMeLocation'", TextView.class);
    target.tvlongitude = Utils.findRequiredViewAsType(source, R.id.tv_me_longitude, "field 'tvlongitude'", TextView.class);
    target.tvlatitude = Utils.findRequiredViewAsType(source, R.id.tv_me_latitude, "field 'tvlatitude'", TextView.class);
    target.tvUpdateTime = Utils.findRequiredViewAsType(source, R.id.tv_update_time, "field 'tvUpdateTime'", TextView.class);
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'etMobile'", EditText.class);
    target.tvMobile = Utils.findRequiredViewAsType(source, R.id.tv_mobile, "field 'tvMobile'", TextView.class);
    target.tvMark = Utils.findRequiredViewAsType(source, R.id.tv_mark, "field 'tvMark'", TextView.class);
    target.myMobile = Utils.findRequiredViewAsType(source, R.id.my_mobile, "field 'myMobile'", TextView.class);
    // A field of plain View type needs no cast, so only its presence is checked.
    target.layinf = Utils.findRequiredView(source, R.id.lay_info, "field 'layinf'");
    target.layFriendInfo = Utils.findRequiredViewAsType(source, R.id.lay_friend_info, "field 'layFriendInfo'", LinearLayout.class);
    target.laymyInfo = Utils.findRequiredViewAsType(source, R.id.lay_my_info, "field 'laymyInfo'", LinearLayout.class);
    target.laySearch = Utils.findRequiredViewAsType(source, R.id.lay_search, "field 'laySearch'", LinearLayout.class);
    // laylocation is cast to CardView, unlike the other lay fields. Changing that view's type in
    // the layout would make this lookup throw.
    target.laylocation = Utils.findRequiredViewAsType(source, R.id.lay_location, "field 'laylocation'", CardView.class);
    target.layenable = Utils.findRequiredViewAsType(source, R.id.lay_enable, "field 'layenable'", LinearLayout.class);
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccount'", TextView.class);
    target.appnumber = Utils.findRequiredViewAsType(source, R.id.lay_app_number, "field 'appnumber'", TextView.class);
    target.laycopyright = Utils.findRequiredViewAsType(source, R.id.lay_copyright, "field 'laycopyright'", LinearLayout.class);
    // The description names onClick, so a missing button is reported as a failed method binding.
    view = Utils.findRequiredView(source, R.id.btn_search, "method 'onClick'");
    btnSearchView = view;
    // Debouncing drops a second click that arrives in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All three buttons call the same onClick and pass the clicked view as its argument.
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onClick'");
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_location, "method 'onClick'");
    imgLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local because this.target is cleared before the fragment's fields
    // are nulled.
    LocationFragment target = this.target;
    // unbind may run only once for each binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these drops the fragment's references to its view tree. After onDestroy these fields
    // read as null rather than as stale views.
    target.mMapView = null;
    target.tvMeLocation = null;
    target.tvlongitude = null;
    target.tvlatitude = null;
    target.tvUpdateTime = null;
    target.etMobile = null;
    target.tvMobile = null;
    target.tvMark = null;
    target.myMobile = null;
    target.layinf = null;
    target.layFriendInfo = null;
    target.laymyInfo = null;
    target.laySearch = null;
    target.laylocation = null;
    target.layenable = null;
    target.tvAccount = null;
    target.appnumber = null;
    target.laycopyright = null;

    // Removing the listeners means the views no longer hold a reference to the fragment.
    btnSearchView.setOnClickListener(null);
    // Each view is dropped here, so after unbind the binding itself holds no views.
    btnSearchView = null;
    btnOkView.setOnClickListener(null);
    btnOkView = null;
    imgLocationView.setOnClickListener(null);
    imgLocationView = null;
  }
}
