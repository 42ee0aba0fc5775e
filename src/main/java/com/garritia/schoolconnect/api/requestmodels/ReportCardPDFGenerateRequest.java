/*
 * PDF generation request; landscape defaults to false and scale to 0.0 when unset.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class ReportCardPDFGenerateRequest {

    public String apiKey;
    public String url;
    public String format;
    public boolean landscape;
    public double scale;
}
