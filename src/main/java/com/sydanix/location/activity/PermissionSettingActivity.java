/*
 * Shows a single switch that reads and writes the upload-location flag in the GlobalSetting
 * singleton, with a back button that closes the screen.
 */
package com.sydanix.location.activity;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sydanix.location.R;
import com.sydanix.location.base.BaseActivity;
import com.sydanix.location.global.GlobalSetting;
import com.sydanix.location.utils.ActivityUtils;

public class PermissionSettingActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.permission_switch)
    Switch permissionSwitch;

    @Override
    protected void initView() {
        tvTitle.setText(getString(R.string.permission_setting));
        // The checked state is set before the listener is attached, so restoring the stored value
        // does not write it back.
        permissionSwitch.setChecked(GlobalSetting.getInstance().isUploadLocation());
        permissionSwitch.setOnCheckedChangeListener((v,isChecked)->GlobalSetting.getInstance().setUploadLocation(isChecked));
    }

    @OnClick({R.id.img_back})
    public void onClick(View view) {
        // Only the back image is registered for clicks; any other id falls through to the empty
        // default.
        switch (view.getId()) {
            case R.id.img_back:
                ActivityUtils.finishActivity(PermissionSettingActivity.this);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_permission_setting;
    }

}
