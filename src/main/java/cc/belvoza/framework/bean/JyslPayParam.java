/*
 * Holds one pay request as strings: the game's order id, product name and price, plus the platform
 * order id; all four start empty rather than null.
 */
package cc.belvoza.framework.bean;

/**
 * 支付参数：游戏的订单号、商品名、价格，以及平台下单后返回的订单号
 */
public class JyslPayParam {

    private String cpOrderId = "";
    private String productName = "";
    private String price = "";
    /**
     * Stays empty until setOrderID is called, so a non-empty value marks a placed order.
     */
    private String orderID = "";

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }
}
