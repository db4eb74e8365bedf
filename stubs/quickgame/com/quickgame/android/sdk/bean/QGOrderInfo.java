/* Stand-in for the QuickGame SDK's order (see QuickGameManager). */
package com.quickgame.android.sdk.bean;

public class QGOrderInfo {
    private String mOrderSubject;
    private String mProductOrderId;
    private String mExtrasParams;
    private String mGoodsId;
    private double mAmount;
    private String mSuggestCurrency;
    private String mCallbackURL;

    public void setOrderSubject(String orderSubject) {
        mOrderSubject = orderSubject;
    }

    public void setProductOrderId(String productOrderId) {
        mProductOrderId = productOrderId;
    }

    public String getProductOrderId() {
        return mProductOrderId;
    }

    public void setExtrasParams(String extrasParams) {
        mExtrasParams = extrasParams;
    }

    public String getExtrasParams() {
        return mExtrasParams;
    }

    public void setGoodsId(String goodsId) {
        mGoodsId = goodsId;
    }

    public void setAmount(double amount) {
        mAmount = amount;
    }

    public double getAmount() {
        return mAmount;
    }

    public void setSuggestCurrency(String suggestCurrency) {
        mSuggestCurrency = suggestCurrency;
    }

    public void setCallbackURL(String callbackURL) {
        mCallbackURL = callbackURL;
    }
}
