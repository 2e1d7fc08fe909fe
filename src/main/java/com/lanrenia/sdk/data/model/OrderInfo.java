/*
 * Carries one purchase order: two order identifiers, product ID and name, price, currency, item
 * type and a pass-through string. Every String field starts as "" and amount as 0, so a freshly
 * built order has no nulls. writeToParcel and the Parcel constructor move the eight fields in one
 * fixed order that must stay in step, and toString prints them all.
 */
package com.lanrenia.sdk.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 订单信息
 */

public class OrderInfo implements Parcelable {
    //商品类型
    public static final String INAPP = "inapp";
    /**
     * itemTypes is a free String; nothing in this class restricts it to INAPP or SUBS.
     */
    public static final String SUBS = "subs";
    //游戏方订单号
    private String orderIDFromCP = "";
    //支付中心订单号
    private String orderIDFromSP = "";
    //商品ID
    private String productID = "";
    //商品名称
    private String productName = "";
    //商品价格
    private double amount = 0;

    /**
     * currencyCode has no default code or format check; it stays "" unless set.
     */
    private String currencyCode = "";

    private String itemTypes = "";
    //透传参数
    private String extraData = "";

    public OrderInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orderIDFromCP);
        dest.writeString(this.orderIDFromSP);
        dest.writeString(this.productID);
        dest.writeString(this.productName);
        // amount goes through writeDouble and readDouble, so the exact double value survives the
        // round trip, including fractions such as 0.99.
        dest.writeDouble(this.amount);
        dest.writeString(this.currencyCode);
        dest.writeString(this.itemTypes);
        dest.writeString(this.extraData);
    }

    /**
     * Reads fields in the same order writeToParcel writes them; a string that was written as null
     * comes back as null, replacing the "" default.
     */
    protected OrderInfo(Parcel in) {
        this.orderIDFromCP = in.readString();
        this.orderIDFromSP = in.readString();
        this.productID = in.readString();
        this.productName = in.readString();
        this.amount = in.readDouble();
        this.currencyCode = in.readString();
        this.itemTypes = in.readString();
        this.extraData = in.readString();
    }

    /**
     * Static CREATOR that Android uses to rebuild OrderInfo objects and arrays from a Parcel.
     */
    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel source) {
            return new OrderInfo(source);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };

    public String getOrderIDFromCP() {
        return orderIDFromCP;
    }

    public void setOrderIDFromCP(String orderIDFromCP) {
        this.orderIDFromCP = orderIDFromCP;
    }

    public String getOrderIDFromSP() {
        return orderIDFromSP;
    }

    public void setOrderIDFromSP(String orderIDFromSP) {
        this.orderIDFromSP = orderIDFromSP;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getItemTypes() {
        return itemTypes;
    }

    public void setItemTypes(String itemTypes) {
        this.itemTypes = itemTypes;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * SOURCE retention means the annotation is dropped at compile time; it declares no elements.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemType {
    }

    @Override
    public String toString() {
        // amount is appended with Java's default double formatting, so 6 prints as amount=6.0;
        // string fields are wrapped in single quotes and a null one prints as null.
        return "OrderInfo{" +
                "orderIDFromCP='" + orderIDFromCP + '\'' +
                ", orderIDFromSP='" + orderIDFromSP + '\'' +
                ", productID='" + productID + '\'' +
                ", productName='" + productName + '\'' +
                ", amount=" + amount +
                ", currencyCode='" + currencyCode + '\'' +
                ", itemTypes='" + itemTypes + '\'' +
                ", extraData='" + extraData + '\'' +
                '}';
    }

}
