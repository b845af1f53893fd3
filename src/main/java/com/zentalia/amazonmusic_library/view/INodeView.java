package com.zentalia.amazonmusic_library.view;

import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.utils.NodeType;

import java.util.List;

/**
 * What a Prime Music page hears from its presenter: the nodes of a level (their kind, whether
 * more pages follow and the next page's path), loading and error states, a purchase request and
 * messages.
 */
public interface INodeView {

    void setNodeData(List<NodeInfo> nodeInfos, NodeType nodeType, boolean isHavNext, String nextpage_path);

    void showLoading();

    void hideLoading();

    void showErrorView();

    void hideErrorView();

    /**
     * explanation is the text shown to the user with the purchase offer.
     */
    void showBuyDialog(String explanation);

    void showMsg(String msg);
}
