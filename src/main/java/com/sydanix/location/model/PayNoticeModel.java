/*
 * Socket message type with no fields beyond those of BaseNettyModel.
 */
package com.sydanix.location.model;

import com.sydanix.location.base.BaseNettyModel;

public class PayNoticeModel extends BaseNettyModel {
}
