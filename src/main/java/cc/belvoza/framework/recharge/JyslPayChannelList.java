/*
 * Keeps the pay channel names in server order in one static list, which setServerPayList replaces
 * by reference.
 */
package cc.belvoza.framework.recharge;

import java.util.ArrayList;

/**
 * 服务器下发的支付渠道，按服务器顺序
 */
public class JyslPayChannelList {

    private static ArrayList<String> sServerPayList = new ArrayList<>();

    public static ArrayList<String> getServerPayList() {
        return sServerPayList;
    }

    public static void setServerPayList(ArrayList<String> payList) {
        sServerPayList = payList;
    }
}
