/*
 * Holds only an order ID, which can be read and set with no checks on its value.
 */
package com.lanrenia.sdk.data.model;

/**
 * 服务端订单信息
 */

public class OrderInfoFromSP {

    private String orderID;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }
}
