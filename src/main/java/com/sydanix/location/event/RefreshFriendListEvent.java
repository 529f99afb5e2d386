/*
 * Carries no data; posting it tells subscribers to reload the friend list.
 */
package com.sydanix.location.event;

public class RefreshFriendListEvent {
    public  RefreshFriendListEvent(){
    }
}
