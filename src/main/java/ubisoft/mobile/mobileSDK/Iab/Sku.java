package ubisoft.mobile.mobileSDK.Iab;

/**
 * One store product or purchase, as the Amazon and Google Play bindings hand it to native code,
 * which reads these fields directly. Fields a response does not carry stay null (price 0).
 */
public class Sku
{
	public enum SkuType { Consumable, Managed, Subscription }

	public String	id;
	public String	title;
	public String	description;
	public String	formattedPrice;
	public double	price;
	public String	currency;
	public SkuType	type;
	public String	orderId;
	public String	purchaseToken;
	public String	signature;
	public String	completeReceipt;

	@Override
	public String toString()
	{
		return "Sku[" + id + ", " + type + ", " + title + ", " + formattedPrice + " (" + price + " " + currency + ")"
				+ (purchaseToken != null ? ", order " + orderId + ", token " + purchaseToken : "") + "]";
	}
}
