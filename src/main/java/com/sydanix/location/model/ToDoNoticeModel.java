/*
 * Socket message type that adds nothing to BaseNettyModel.
 */
package com.sydanix.location.model;

import com.sydanix.location.base.BaseNettyModel;

public class ToDoNoticeModel extends BaseNettyModel {
}
