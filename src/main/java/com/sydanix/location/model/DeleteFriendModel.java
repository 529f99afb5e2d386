/*
 * Adds no fields beyond succeeded, statusCode and errors from BaseModel.
 */
package com.sydanix.location.model;

import com.sydanix.location.base.BaseModel;

public class DeleteFriendModel extends BaseModel {
}
