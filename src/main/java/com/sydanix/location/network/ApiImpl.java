/*
 * Declares the server's HTTP API as a Retrofit interface, which ApiClient implements at runtime.
 * Each method POSTs its RequestBody to a path constant from URLs. It returns an RxJava Observable
 * that emits the response body parsed into the method's model class. Because of the RxJava call
 * adapter, nothing is sent until the Observable is subscribed. A non-2xx status arrives as onError
 * rather than as a model. Callers build each RequestBody, so the content type and encoding are
 * chosen at the call site.
 */
package com.sydanix.location.network;

import com.sydanix.location.model.ApplyViewLocationModel;
import com.sydanix.location.model.CancelPayModel;
import com.sydanix.location.model.ChangeAllowViewLocationModel;
import com.sydanix.location.model.ChangeMarkModel;
import com.sydanix.location.model.DeleteFriendModel;
import com.sydanix.location.model.FinishPayModel;
import com.sydanix.location.model.FriendApplyModel;
import com.sydanix.location.model.FriendFindModel;
import com.sydanix.location.model.FriendHandleModel;
import com.sydanix.location.model.FriendListModel;
import com.sydanix.location.model.FriendNotHandleCountModel;
import com.sydanix.location.model.FriendSearchModel;
import com.sydanix.location.model.FriendTodoListModel;
import com.sydanix.location.model.ProductListModel;
import com.sydanix.location.model.ProductPayModel;
import com.sydanix.location.model.SendRegisterCodeModel;
import com.sydanix.location.model.SubscribeLocationModel;
import com.sydanix.location.model.SysInitModel;
import com.sydanix.location.model.UserCloseModel;
import com.sydanix.location.model.UserInfoModel;
import com.sydanix.location.model.UserLoginModel;
import com.sydanix.location.model.UserRegisterPhoneModel;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface ApiImpl {

    /**
     * Each subscription executes a new call, so subscribing twice sends the request twice.
     */
    @POST(URLs.sysInit)
    Observable<SysInitModel> sysInit(@Body RequestBody params);

    @POST(URLs.userSendRegisterCode)
    Observable<SendRegisterCodeModel> sendRegisterCode(@Body RequestBody params);

    @POST(URLs.userLogin)
    Observable<UserLoginModel> userLogin(@Body RequestBody params);

    /**
     * Sent to URLs.userRegisterPhone, the RegisterPhone path, even though the method name is
     * shorter.
     */
    @POST(URLs.userRegisterPhone)
    Observable<UserRegisterPhoneModel> userRegister(@Body RequestBody params);

    @POST(URLs.friendSearch)
    Observable<FriendSearchModel> searchFriend(@Body RequestBody params);

    @POST(URLs.userInfo)
    Observable<UserInfoModel> userInfo(@Body RequestBody params);

    @POST(URLs.friendApply)
    Observable<FriendApplyModel> friendApply(@Body RequestBody params);

    /**
     * This is the only method without a body parameter; Retrofit still sends a POST, with an empty
     * body.
     */
    @POST(URLs.friendNotHandleCount)
    Observable<FriendNotHandleCountModel> friendNotHandleCount();

    @POST(URLs.friendTodoList)
    Observable<FriendTodoListModel> friendTodoList(@Body RequestBody params);

    @POST(URLs.friendHandle)
    Observable<FriendHandleModel> friendHandle(@Body RequestBody params);

    @POST(URLs.friendFind)
    Observable<FriendFindModel> findFriend(@Body RequestBody params);

    @POST(URLs.friendList)
    Observable<FriendListModel> friendList(@Body RequestBody params);

    @POST(URLs.deleteFriend)
    Observable<DeleteFriendModel> deleteFriend(@Body RequestBody params);

    @POST(URLs.changeMark)
    Observable<ChangeMarkModel> changeMark(@Body RequestBody params);

    @POST(URLs.changeAllowViewLocation)
    Observable<ChangeAllowViewLocationModel> changeAllowViewLocation(@Body RequestBody params);

    @POST(URLs.applyViewLocation)
    Observable<ApplyViewLocationModel> applyViewLocation(@Body RequestBody params);

    @POST(URLs.subscribeLocation)
    Observable<SubscribeLocationModel> subscribeLocation(@Body RequestBody params);

    @POST(URLs.productList)
    Observable<ProductListModel> productList(@Body RequestBody params);

    @POST(URLs.productPay)
    Observable<ProductPayModel> productPay(@Body RequestBody params);

    @POST(URLs.userClose)
    Observable<UserCloseModel> userClose(@Body RequestBody params);

    /**
     * Posts to the Product/Cancel path; the method name and the path constant differ, so search
     * for URLs.cancelPay when tracing this call.
     */
    @POST(URLs.cancelPay)
    Observable<CancelPayModel> cancelPayCallback(@Body RequestBody params);

    /**
     * Likewise sent to the Product/Paid path, which is defined as URLs.finishPay.
     */
    @POST(URLs.finishPay)
    Observable<FinishPayModel> finishPayCallback(@Body RequestBody params);

}
