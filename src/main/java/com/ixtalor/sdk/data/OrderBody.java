/*
 * Mutable bean for one purchase: the product's name, description and price, the game server's id
 * and name, cpNumber, and the buying role's id and name. Each field has a plain getter and setter
 * that do no checking, so a field stays null, or 0.0 for the price, until it is set. Because it is
 * Serializable and its fields are only Strings and a double, the whole object can be written as
 * one serialized value.
 */
package com.ixtalor.sdk.data;

import java.io.Serializable;

/**
 * What the game asks to buy, and for which role and server.
 */
public class OrderBody implements Serializable {
    private String productName;
    private String productDesc;
    /**
     * Kept as a double; no rounding, currency or range check is applied here.
     */
    private double productPrice;
    private String gameServerId;
    private String gameServerName;
    /**
     * Held and returned exactly as it is set.
     */
    private String cpNumber;
    private String roleId;
    private String roleName;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getGameServerName() {
        return gameServerName;
    }

    public void setGameServerName(String gameServerName) {
        this.gameServerName = gameServerName;
    }

    public String getCpNumber() {
        return cpNumber;
    }

    public void setCpNumber(String cpNumber) {
        this.cpNumber = cpNumber;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
