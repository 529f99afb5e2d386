/*
 * Lists purchasable products from the server and runs a WXPay payment for the chosen one. initData
 * fetches the product list, which replaces the adapter's data and preselects the first product;
 * the adapter reports later picks through selected. Pressing pay creates an order on the server,
 * hands its payment data to WXPay, and then reports the outcome back. Success posts the finish
 * callback and closes the screen with RESULT_OK, while a cancel or a known error posts the cancel
 * callback. Every request runs on an IO thread and delivers its result on the main thread.
 */
package com.sydanix.location.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sydanix.location.R;
import com.sydanix.location.adapter.ProductAdapter;
import com.sydanix.location.application.MyApplication;
import com.sydanix.location.base.BaseActivity;
import com.sydanix.location.model.CancelPayModel;
import com.sydanix.location.model.FinishPayModel;
import com.sydanix.location.model.ProductListModel;
import com.sydanix.location.model.ProductPayModel;
import com.sydanix.location.network.ApiClient;
import com.sydanix.location.subcriber.MySubcriber;
import com.sydanix.location.utils.ActivityUtils;
import com.sydanix.location.utils.ToastUtils;
import com.sydanix.location.utils.WXPay;
import com.sydanix.location.view.LoadingDialog;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProductListActivity extends BaseActivity implements ProductAdapter.ProductSelectListener {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_vip)
    RecyclerView rvVip;
    @BindView(R.id.view_top)
    LinearLayout viewtop;
    /**
     * Starts empty and is shared with the adapter at construction; a successful list response
     * replaces this reference and passes the new list to the adapter.
     */
    private List<ProductListModel.Product> dataList = new ArrayList<>();
    private ProductAdapter adapter;
    /**
     * Id of the product to pay for: null until the list arrives, then the first product's id, then
     * whatever the adapter reports through selected.
     */
    private String selectedId;

    @Override
    protected void initView() {
        tvTitle.setText(getString(R.string.pay_title));
        rvVip.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ProductAdapter(this,dataList);
        adapter.setSelectListener(this);
        rvVip.setAdapter(adapter);
        // Loads the top bar background from a color resource so it matches the status bar color
        // set in initImmersionBar.
        viewtop.setBackground(viewtop.getContext().getResources().getDrawable(R.color.color_171717));
    }

    @Override
    protected void initData() {
        reqProductList();
    }

    /**
     * Posts the app key as a JSON body to the product list endpoint. On success with a non-empty
     * list it preselects the first item; on failure it shows the server's status code and errors
     * as a toast.
     */
    private void reqProductList() {
        JSONObject object = new JSONObject();
        try {
            object.put("appKey", MyApplication.getAppKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApi()
                .productList(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                object.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<ProductListModel>() {
                    @Override
                    protected void MyCallBack(ProductListModel model) {
                        if(model.isSucceeded()){
                            // An empty list leaves the previous data and selection untouched.
                            if(!model.getData().isEmpty()){
                                dataList = model.getData();
                                selectedId = dataList.get(0).getId();
                                adapter.setDataList(dataList);
                            }
                        }else{
                            ToastUtils.showErrorToast(model.getStatusCode(), model.getErrors());
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }

    @OnClick({R.id.img_back, R.id.btn_pay})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                ActivityUtils.finishActivity(ProductListActivity.this);
                break;
            case R.id.btn_pay:
                createOrder();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the selected product id to productPay, passing a LoadingDialog to the subscriber. A
     * successful response's data is serialized for WXPay, and its prepay id is read for the later
     * callbacks to report.
     */
    private void createOrder() {
        JSONObject object = new JSONObject();
        try {
            object.put("productId", selectedId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApi()
                .productPay(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                object.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<ProductPayModel>(new LoadingDialog(this, R.style.CustomDialog)) {
                    @Override
                    protected void MyCallBack(ProductPayModel model) {
                        if (model.isSucceeded()) {
                            Gson gson = new Gson();
                            // The whole data object goes to WXPay as a JSON string, while its
                            // prepay id is kept separately so the finish or cancel callback can
                            // name the same order.
                            doWXPay(gson.toJson(model.getData()), model.getData().getPrepayid());
                        } else {
                            ToastUtils.showErrorToast(model.getStatusCode(), model.getErrors());
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }

    /**
     * Initializes WXPay with the app id from MyApplication before fetching its instance, then maps
     * each payment outcome to a toast and a server callback carrying prePayId.
     */
    private void doWXPay(String payInfo, String prePayId) {
        String wxAppid = MyApplication.getWxAppid();
        WXPay.init(getApplicationContext(), wxAppid);
        WXPay.getInstance().doPay(payInfo, new WXPay.WXPayResultCallBack() {
            @Override
            public void onSuccess() {
                ToastUtils.showToast(getString(R.string.pay_success));
                PaySuccessCallBack(prePayId);
            }

            @Override
            public void onError(int error_code) {
                // Codes 1, 2 and 3 each show their own message and post the cancel callback; any
                // other code shows nothing and reports nothing to the server.
                switch (error_code) {
                    case 1:
                        ToastUtils.showToast(getString(R.string.pay_version_low));
                        PayCancelCallBack(prePayId);
                        break;
                    case 2:
                        ToastUtils.showToast(getString(R.string.pay_param_error));
                        PayCancelCallBack(prePayId);
                        break;
                    case 3:
                        ToastUtils.showToast(getString(R.string.pay_fail));
                        PayCancelCallBack(prePayId);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancel() {
                ToastUtils.showToast(getString(R.string.pay_cancel));
                PayCancelCallBack(prePayId);
            }
        });
    }

    /**
     * Tells the server the payment for prePayId finished. Only when the server confirms does the
     * screen return RESULT_OK to its caller and close; otherwise it stays open and shows the error
     * toast.
     */
    private void PaySuccessCallBack(String prePayId) {
        JSONObject object = new JSONObject();
        try {
            object.put("prepayid", prePayId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApi()
                .finishPayCallback(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                object.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<FinishPayModel>() {
                    @Override
                    protected void MyCallBack(FinishPayModel model) {
                        if (model.isSucceeded()) {
                            setResult(RESULT_OK);
                            ActivityUtils.finishActivity(ProductListActivity.this);
                        } else {
                            ToastUtils.showErrorToast(model.getStatusCode(), model.getErrors());
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }

    /**
     * Tells the server the payment for prePayId did not complete. The response is ignored, the
     * screen stays open, and the pay button can start a new order.
     */
    private void PayCancelCallBack(String prePayId) {
        JSONObject object = new JSONObject();
        try {
            object.put("prepayid", prePayId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApi()
                .cancelPayCallback(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                object.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<CancelPayModel>() {
                    @Override
                    protected void ErrorCallBack(Throwable e) {
                    }

                    @Override
                    protected void MyCallBack(CancelPayModel model) {
                    }
                });
    }

    @Override
    public void selected(String id) {
        this.selectedId = id;
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).statusBarColor(R.color.color_171717).init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_list;
    }

}
