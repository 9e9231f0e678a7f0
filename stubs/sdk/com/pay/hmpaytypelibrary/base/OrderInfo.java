// Stand-in for the SandPay "HM" cashier SDK (com.pay.hmpaytypelibrary.base): the order the cashier
// hands back, naming the WeChat mini program that takes the payment.
package com.pay.hmpaytypelibrary.base;

public class OrderInfo {
    private final String wxAppId;
    private final String productCode;
    private final String ghOriId;
    private final String pathUrl;
    private final String tokenId;
    private final String miniProgramType;

    public OrderInfo(String wxAppId, String productCode, String ghOriId, String pathUrl, String tokenId,
            String miniProgramType) {
        this.wxAppId = wxAppId;
        this.productCode = productCode;
        this.ghOriId = ghOriId;
        this.pathUrl = pathUrl;
        this.tokenId = tokenId;
        this.miniProgramType = miniProgramType;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getGhOriId() {
        return ghOriId;
    }

    public String getPathUrl() {
        return pathUrl;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getMiniProgramType() {
        return miniProgramType;
    }
}
