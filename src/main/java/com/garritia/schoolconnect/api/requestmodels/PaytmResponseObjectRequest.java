/*
 * Gateway result sent inside ConfirmFeesTransactionMainRequest.paytmResponse. Its fields are the
 * lower-case counterparts of PaytmBundleObject's with no checksum field, and every value stays a
 * string, including txnamount.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class PaytmResponseObjectRequest {
    public String orderid;
    public String mid;
    public String txnamount;
    public String currency;
    public String txnid;
    public String banktxnid;
    public String status;
    public String respcode;
    public String respmsg;
    public String txndate;
    public String gatewayname;
    public String bankname;
    public String paymentmode;
}
