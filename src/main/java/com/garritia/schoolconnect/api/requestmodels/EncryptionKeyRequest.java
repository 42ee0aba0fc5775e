/*
 * Request body whose fields match CheckSum's keys in lower case (mobile_no to MOBILE_NO, order_id
 * to ORDER_ID and so on). It adds merchantKey, which CheckSum lacks, and has no CHECKSUMHASH.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class EncryptionKeyRequest {
    public String mobile_no;
    public String email;
    public String mid;
    public String callback_url;
    public String cust_id;
    public String order_id;
    public String txn_amount;
    public String website;
    public String channel_id;
    public String industry_type_id;
    public String merchantKey;
}
