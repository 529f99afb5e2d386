/*
 * Adds nothing, so only the shared status fields reach the caller.
 */
package com.sydanix.location.model;

import com.sydanix.location.base.BaseModel;

public class FriendHandleModel extends BaseModel {
}
