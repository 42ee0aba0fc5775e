/*
 * Request body that pairs PaytmResponseObjectRequest entries with the same
 * FeesTransactionObjectRequest list that IntitateFeesTransactionMainRequest carries, plus
 * pinnacleTransactionId.
 */
package com.garritia.schoolconnect.api.requestmodels;

import java.util.ArrayList;

public class ConfirmFeesTransactionMainRequest {

    public ArrayList<PaytmResponseObjectRequest> paytmResponse;
    public ArrayList<FeesTransactionObjectRequest> feesOnlineTransactionDTO;
    public String pinnacleTransactionId;

}
