/*
 * Declares no fields; any reply payload beyond the status is ignored.
 */
package com.sydanix.location.model;

import com.sydanix.location.base.BaseModel;

public class FriendFindModel extends BaseModel {
}
