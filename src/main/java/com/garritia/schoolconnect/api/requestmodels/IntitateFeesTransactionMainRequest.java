/*
 * Wraps a list of FeesTransactionObjectRequest; ConfirmFeesTransactionMainRequest carries the same
 * list.
 */
package com.garritia.schoolconnect.api.requestmodels;

import java.util.ArrayList;

public class IntitateFeesTransactionMainRequest {
    public ArrayList<FeesTransactionObjectRequest> feesOnlineTransactionDTO;

}
