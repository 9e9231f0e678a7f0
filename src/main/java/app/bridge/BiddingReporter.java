/*
 * Reports an ad bidding outcome to an IBidding object: rc 0 sends a win notification with this
 * side's price and the highest losing price, a few listed codes send a loss notification with the
 * winning price, and any other rc or a null bidding sends nothing.
 */
package app.bridge;

import com.qq.e.comm.pi.IBidding;

import java.util.HashMap;

public class BiddingReporter {
	
	/**
	 * 上报价格信息
	 * @param bidding
	 * @param rc
	 * @param winPrice
	 * @param highestLossPrice
	 */
	public static void reportBidResult(IBidding bidding, int rc, int winPrice, int highestLossPrice, boolean isInvalidChannel){
		if(bidding == null)return;
		if(rc == 0){//上报自己出价
			HashMap<String, Object> biddingResult = new HashMap<String, Object>();
			biddingResult.put("expectCostPrice", winPrice);//出价
			biddingResult.put("highestLossPrice", highestLossPrice);
			bidding.sendWinNotification(biddingResult);
		}else if(rc == 1 || rc == 2 || rc == 101 || rc == 10001){//上报胜者价格
			HashMap<String, Object> biddingResult = new HashMap<String, Object>();
			biddingResult.put("winPrice", winPrice);
			biddingResult.put("lossReason", rc);
			biddingResult.put("adnId", isInvalidChannel?"1":"4");
			bidding.sendLossNotification(biddingResult);
		}
		
		
	}

}
