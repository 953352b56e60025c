/*
 * Holds the network-and-wallet reply read by getLoadNetWorkListData. It has status fields, a
 * single wallet, a nested wallet-list reply, and lists of networks and wallets.
 * WalletListUserResponse repeats the status, single-wallet and wallet-list parts, and
 * ApiService.getWalletListUser reads its reply straight into it.
 */
package com.zenrivel.goyemen.model;

import java.util.ArrayList;

public class WalletNetworkResponse {
    public String Status;
    public String Message;
    public String Action;
    public WalletSingle DataWalletSingle;
    public WalletListUserResponse WalletListUser;
    public ArrayList<NetworkItem> DataNetWork = new ArrayList();
    public ArrayList<WalletItem> DataWallet = new ArrayList();

    /**
     * NetWork_id and PreifxNumber are primitive longs, and the unit prices and ConversionFactor
     * are doubles, so unset ones read 0 rather than null. The remaining flags are Strings.
     */
    public class NetworkItem {
        public long NetWork_id;
        public String NetWorkName;
        public String NetWorkStatus;
        public long PreifxNumber;
        public String NetWorkKey;
        public String AllowCheckBalance;
        public double UnitPriceAgent;
        public String CanQueryOffer;
        public String HasPackage;
        public String HasOffer;
        public double ConversionFactor;
        public double UnitPriceCustomer;
    }
    public class WalletItem {
        public long Wallet_id;
        public double WalletBalance;
        public String WalletNumber;
        public String AreaLocation;
    }
    public class WalletSingle {
        public long Wallet_id;
        public double WalletBalance;
        public String WalletNumber;
    }
    public class WalletListUserResponse {
        public String Status;
        public String Message;
        public String Action;
        public WalletSingle DataWalletSingle;
        /**
         * Unlike the outer DataWallet, this list has no initializer and stays null until set.
         */
        public ArrayList<WalletItem> DataWallet;
    }

}
