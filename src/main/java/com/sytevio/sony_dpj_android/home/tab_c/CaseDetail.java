/*
 * Holds one case's HTML content as a single string with a getter and setter.
 */
package com.sytevio.sony_dpj_android.home.tab_c;

public class CaseDetail {

    private String caseHtml;

    public String getCaseHtml() {
        return caseHtml;
    }

    public void setCaseHtml(String caseHtml) {
        this.caseHtml = caseHtml;
    }
}
