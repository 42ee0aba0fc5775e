/*
 * One fee group inside FeesTransactionObjectRequest.feesDetails, holding its
 * GroupDetailObjectRequest rows plus group-level amounts, bank fields and balances.
 */
package com.garritia.schoolconnect.api.requestmodels;

import java.util.ArrayList;

public class FeesDetailsObjectRequest {
    public String groupConfigId;
    /**
     * No initializer, so the list is null until assigned; code that iterates it must check for
     * null first.
     */
    public ArrayList<GroupDetailObjectRequest> groupDetails;
    public String groupName;
    /**
     * Amounts and balances are strings, so any arithmetic on them needs parsing first.
     */
    public String amountPaid;
    public String fineAmount;
    public String totalDiscount;
    public String bankAccName;
    public String bankAccNo;
    public String bankName;
    public String bankId;
    public String getway;
    public String totalBal;
    public String currDueBal;
    public String transPresent;
}
