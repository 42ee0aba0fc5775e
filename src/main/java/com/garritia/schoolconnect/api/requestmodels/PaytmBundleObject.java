/*
 * Holds gateway result fields under upper-case names; PaytmResponseObjectRequest has the same set
 * in lower case, minus CHECKSUMHASH.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class PaytmBundleObject {

    public String ORDERID;
    public String MID;
    public String TXNAMOUNT;
    public String CURRENCY;
    public String TXNID;
    public String BANKTXNID;
    public String STATUS;
    public String RESPCODE;
    public String RESPMSG;
    public String TXNDATE;
    public String GATEWAYNAME;
    public String BANKNAME;
    public String PAYMENTMODE;
    /**
     * PaytmResponseObjectRequest has no matching field for this one.
     */
    public String CHECKSUMHASH;
}
