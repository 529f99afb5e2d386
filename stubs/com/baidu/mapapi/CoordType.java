// Stand-in for the Baidu map/location SDK (served by no registry here): coordinate systems.
package com.baidu.mapapi;

public enum CoordType {
    BD09LL,
    GCJ02
}
