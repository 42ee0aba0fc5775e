/*
 * One row of a fee group in FeesDetailsObjectRequest.groupDetails, with the due date, head and
 * installment names, and amounts as strings.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class GroupDetailObjectRequest {

    public String dueDate;
    public String dueHead;
    public String headName;
    public String feesAmount;
    public String paidAmount;
    public String refundFlag;
    public String balFeesAmout;
    public String feesHeadValueId;
    public String installmentName;
    public String feesMinusDeductionAmount;
    /**
     * Primitive long, so it reads 0 rather than null when never set.
     */
    public long ctr;
}
