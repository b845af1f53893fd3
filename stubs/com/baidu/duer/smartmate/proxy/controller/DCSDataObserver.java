// Stand-in for the Baidu DuerOS SmartMate SDK (not served): hears changes of one kind of speaker state.
package com.baidu.duer.smartmate.proxy.controller;

public interface DCSDataObserver<T> {
    void onDataChanaged(String type, T data);
}
