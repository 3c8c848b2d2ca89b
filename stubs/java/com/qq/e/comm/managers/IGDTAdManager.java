// Stand-in for the GDT ad SDK: the manager made by GDTAdSdk.init.
package com.qq.e.comm.managers;

public interface IGDTAdManager {
}
