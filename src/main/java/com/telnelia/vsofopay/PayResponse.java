/*
 * A plain holder for one payment response: merchant code, status message, status code, order
 * number and token. Every field is a String, starts null and is stored without any checks, so
 * callers compare status codes as text.
 */
package com.telnelia.vsofopay;

class PayResponse {

    /**
     * 商户号
     */
    private String merchantCode;

    /**
     * 状态信息
     */
    private String statusMessage;

    /**
     * 状态代码
     */
    private String statusCode;

    /**
     * 定单号
     */
    private String orderNumber;

    /**
     * 用户令牌
     */
    private String token;

    String getMerchantCode() {
        return merchantCode;
    }

    void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    String getStatusMessage() {
        return statusMessage;
    }

    void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    String getStatusCode() {
        return statusCode;
    }

    void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    String getOrderNumber() {
        return orderNumber;
    }

    void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    String getToken() {
        return token;
    }

    void setToken(String token) {
        this.token = token;
    }
}
