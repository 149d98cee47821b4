/*
 * Connects the app to the Google Play in-app billing service (API version 3, through the
 * IInAppBillingService binder) and reports every outcome to native callbacks instead of return
 * values. The host calls on_app_create and on_activity_create to store the Application and
 * Activity, then init binds the service; is_ready turns true once the connection reports in-app
 * support. request_products fetches product details and then calls get_purchased to replay owned
 * items, while purchase_product launches the buy flow that handle_activity_result completes under
 * request code 1001. Both purchase paths record order id to token in a shared static map, which
 * close_purchase reads to consume a purchase.
 */
package rare;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uncommon.module;
import uncommon.module_context;

public class module_store implements module
{
	static final String TAG = "rare";
	
	// In-app purchase result codes.
	private static final int RESULT_OK = 0;
	/**
	 * Values compared against the RESPONSE_CODE the billing service returns in bundles and result
	 * intents.
	 */
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_UNAVAILABLE = 4;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	private static final int RESULT_ERROR = 6;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	/**
	 * All state is static and shared by every instance; m_app must be set before init and
	 * m_activity before purchase_product.
	 */
	private static Application m_app;
	private static Activity m_activity;
	/**
	 * Holds only the most recent purchase request, so the error paths of handle_activity_result
	 * report against whichever product was requested last.
	 */
	private static String m_lastProductID;
	private static IInAppBillingService m_service;
	private static ServiceConnection m_service_conn;
	private static boolean m_inapp_supported;
	private static boolean m_subs_supported;

	// Maps order id to purchase token.
	private static HashMap m_transactions;

	public static boolean is_ready()
	{
		// True only after onServiceConnected got an OK from isBillingSupported; a disconnect
		// clears it again.
		return (m_service != null && m_inapp_supported);
	}

	public static void init()
	{
		// A live or pending connection makes repeated calls no-ops; the failure branch below
		// resets m_service_conn to null so a later call retries.
		if (m_service_conn == null)
		{
			// The map is created only here, so get_purchased, close_purchase and purchase results
			// depend on init having run first.
			m_transactions = new HashMap();

			m_service_conn = new ServiceConnection()
			{
				@Override
				public void onServiceConnected(ComponentName name, IBinder service)
				{
					String package_name = m_app.getPackageName();

					m_service = IInAppBillingService.Stub.asInterface(service);
					if (m_service == null)
					{
						on_error("Billing service inavailable");
						return ;
					}

					try
					{
						// Only the "inapp" type is checked; any code other than RESULT_OK leaves
						// is_ready false.
						m_inapp_supported = m_service.isBillingSupported(3, package_name, "inapp") == RESULT_OK;
						Log.i(TAG, "m_inapp_supported = "+m_inapp_supported );
					}
					catch (RemoteException e)
					{
						on_error("RemoteException while setting up in-app billing.");
						e.printStackTrace();
						return;
					}
				}

				@Override
				public void onServiceDisconnected(ComponentName name)
				{
					// m_service_conn is kept, so init will not bind again after a disconnect.
					m_service = null;
					m_inapp_supported = false;
				}
			};

			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			// Restricting the intent to that package keeps another app from answering the bind.
			serviceIntent.setPackage("com.android.vending");

			// Check if the billing service is present on the device.
			if (!m_app.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty())
			{
				// Service available to handle intent.
				m_app.bindService(serviceIntent, m_service_conn, Context.BIND_AUTO_CREATE);
			}
			else
			{
				m_service = null;
				m_service_conn = null;
				m_inapp_supported = false;
				on_error("Billing service unavailable on device.");
			}
		}
	}

	/**
	 * Removes a trailing parenthesised suffix: "Gold Pack (My Game)" becomes "Gold Pack", "A (b)
	 * (c)" becomes "A (b)", and a title ending in ")" with no " (" is unchanged.
	 */
	private static String fix_sku_title(String title)
	{
		if (title.endsWith(")"))
		{
			int index = title.lastIndexOf(" (");
			if (index != -1)
				title = title.substring(0, index);
		}

		return title;
	}

	public static native void on_product_purchased(String product_id, String signed_data, String signature, String order_id, boolean is_restored);
	public static native void on_purchase_error(String product_id, String message);
	public static native void on_products_error();
	public static native void on_products_begin();
	public static native void on_products_end();
	public static native void on_product(String id, String title, String description, String formatted_price, double price, String currency_code);
	public static native void on_error(String message);
	public static native void on_consume_error(String message);
	public static native void on_product_consumed(String transaction_id);

	public static void get_purchased()
	{
		if (m_service == null)
		{
			on_error("Billing service unavailable.");
			return;
		}

		// A null token asks for the first page; the loop keeps fetching while the service returns
		// a non-empty continuation token.
		String continueToken = null;

		do {
			Bundle ownedItems;
			try
			{
				ownedItems = m_service.getPurchases(3, m_app.getPackageName(), "inapp", continueToken);
			}
			catch (RemoteException e)
			{
				on_error("Remote exception during getPurchases");
				e.printStackTrace();
				// A remote failure stops paging, but callbacks already sent for earlier pages
				// stand.
				break;
			}

			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response != RESULT_OK)
			{
				on_error("Error getting purchased products list");
				break;
			}

			ArrayList<String> ownedSkus =
				ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			ArrayList<String> purchaseDataList =
				ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList =
				ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

			// The three lists are parallel, so index i names the same purchase in each.
			for (int i = 0; i < purchaseDataList.size(); ++i)
			{
				String purchase_data = purchaseDataList.get(i);
				String signature = signatureList.get(i);
				String product_id = ownedSkus.get(i);

				if (purchase_data == null)
				{
					on_error("Invalid purchase data.");
					continue;
				}

				try
				{
					JSONObject o = new JSONObject(purchase_data);
					String order_id = o.optString("orderId");
					// Prefers a "token" field and falls back to "purchaseToken"; optString returns
					// an empty string rather than throwing when a key is absent.
					String token = o.optString("token", o.optString("purchaseToken"));

					// An order id seen again overwrites its earlier token.
					m_transactions.put(order_id, token);
					// The true flag marks a replayed ownership, unlike the false sent after a
					// fresh purchase.
					on_product_purchased(product_id, purchase_data, signature, order_id, true);
				}
				catch(JSONException e)
				{
					on_error("JSON exception during getPurchases");
					e.printStackTrace();
					// Unlike the breaks above, a parse failure ends the whole method and skips the
					// remaining items and pages.
					return;
				}
			}

			continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));
	}

	/**
	 * Request in-app.
	 */
	public static void request_products(String[] products)
	{
		if (m_service == null)
		{
			on_products_error();
			return;
		}

		// Copied into an ArrayList because putStringArrayList accepts only that type.
		ArrayList<String> skuList = new ArrayList<>(Arrays.asList(products));
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

		try
		{
			Bundle skuDetails = m_service.getSkuDetails(3, m_app.getPackageName(), "inapp", querySkus);
			int response = skuDetails.getInt("RESPONSE_CODE");
			if (response != RESULT_OK)
			{
				on_products_error();
				return;
			}

			ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
			NumberFormat nf = NumberFormat.getCurrencyInstance();
			// The cast assumes the locale's currency format is a DecimalFormat.
			String pattern = ((DecimalFormat) nf).toPattern();
			NumberFormat newFormat = null;

			// on_products_begin and on_products_end bracket the on_product calls; a failure
			// partway sends on_products_error and no end call.
			on_products_begin();

			for (String r : responseList)
			{
				JSONObject object = new JSONObject(r);
				String id = object.getString("productId");
				String title = fix_sku_title(object.getString("title"));
				// Prices arrive in millionths, so 990000 micros becomes 0.99.
				double price = object.getDouble("price_amount_micros") / 1000000.0;
				String currencyCode = object.getString("price_currency_code");
				String desc = object.getString("description");

				// The pattern is built once from the first product's currency code and reused for
				// every later product, replacing the locale currency sign with the code as literal
				// text.
				if (newFormat == null)
				{
					String newPattern = pattern.replace("¤", currencyCode).trim();
					newFormat = new DecimalFormat(newPattern);
				}

				String formattedPrice = newFormat.format(price);

				on_product(id, title, desc, formattedPrice, price, currencyCode);
			}

			on_products_end();
		}
		catch (RemoteException e)
		{
			on_products_error();
			e.printStackTrace();
		}
		catch (JSONException e) {
			on_products_error();
			e.printStackTrace();
		}

		// Runs whether the details query succeeded or failed, so owned purchases are still
		// replayed.
		get_purchased();
	}

	/**
	 * Purchase product.
	 */
	public static void purchase_product(String product, int monitorPrice)
	{
		if (m_service == null)
		{
			on_purchase_error(product, "Billing service unavailable.");
			return;
		}

		try
		{
			// Saved before the request so the activity result can name the product even when the
			// result carries no data.
			m_lastProductID = product;

			// monitorPrice is sent as the developer payload string, e.g. 199 becomes "199".
			Bundle buyIntentBundle = m_service.getBuyIntent(3, m_app.getPackageName(), product, "inapp", ""+monitorPrice);
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

			// Request code 1001 is the one handle_activity_result looks for; the fill-in intent
			// and flags are empty.
			m_activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001,
				new Intent(), 0, 0, 0);
		}
		catch (RemoteException e)
		{
			on_purchase_error(product, "RemoteException in buy intent.");
			e.printStackTrace();
		}
		catch (IntentSender.SendIntentException e)
		{
			on_purchase_error(product, "SendIntentException in buy intent.");
			e.printStackTrace();
		}
		catch (Exception e)
		{
			on_purchase_error(product, "General exception in buy intent: " + e.toString());
			e.printStackTrace();
		}
	}

	public static void close_purchase(String transaction_id)
	{
		if (m_service == null)
		{
			on_consume_error("Billing service unavailable.");
			return;
		}

		// Only order ids recorded by get_purchased or a completed purchase can be found here.
		String token = (String)m_transactions.get(transaction_id);

		if (token == null)
		{
			on_consume_error("Transaction not found.");
			return;
		}

		try
		{
			// A successful consume lets the same product be bought again.
			int response = m_service.consumePurchase(3, m_app.getPackageName(), token);
			if (response != RESULT_OK)
			{
				on_consume_error("Failed to consume purchase.");
				return;
			}
		}
		catch (RemoteException e)
		{
			on_consume_error("RemoteException in buy intent.");
			e.printStackTrace();
			return;
		}

		// Reported with the same order id the caller passed in.
		on_product_consumed(transaction_id);
	}
	
	
	// module /////////////////////////////////////////////////////////////////
	@Override public void init_request_codes(int base_request_id)
	{
	}	
	
	@Override public void on_app_create(Application app)
	{
		m_app = app;
	}

	@Override public void on_activity_create(Activity activity, module_context context)
	{
		m_activity = activity;
	}	
	
	@Override public void on_suspend(module_context context)
	{
	}

	@Override public void on_resume(module_context context)
	{
	}
	
	@Override public boolean handle_activity_result(Activity activity, int request_code, int result_code, Intent data)
	{
		// Any other request code returns false so another handler can take the result.
		if (request_code == 1001)
		{
			if (data == null)
			{
				on_purchase_error(m_lastProductID, "Invalid data.");
				return true;
			}

			// A missing RESPONSE_CODE extra defaults to RESULT_OK.
			int responseCode = data.getIntExtra("RESPONSE_CODE", RESULT_OK);
			String purchase_data = data.getStringExtra("INAPP_PURCHASE_DATA");

			if (responseCode != RESULT_OK)
			{
				// Codes map to short strings for native code: 1 gives "cancel", 7 gives "owned",
				// and 8 or any unlisted code falls through to "error".
				switch (responseCode)
				{
					case RESULT_USER_CANCELED:
					{
						on_purchase_error(m_lastProductID, "cancel");
						break;
					}
					case RESULT_BILLING_UNAVAILABLE:	// Billing not available
					case RESULT_ITEM_UNAVAILABLE:	// Item not available for sale
					case RESULT_DEVELOPER_ERROR:	// Developer error
					case RESULT_ERROR:	// Error
					{
						on_purchase_error(m_lastProductID, "error");
						break;
					}
					case RESULT_ITEM_ALREADY_OWNED:
					{
						on_purchase_error(m_lastProductID, "owned");
						break;
					}
					default:
					{
						on_purchase_error(m_lastProductID, "error");
						break;
					}
				}
				return true;
			}

			if (purchase_data == null)
			{
				on_purchase_error(m_lastProductID, "Invalid purchase data.");
				return true;
			}

			try
			{
				JSONObject jo = new JSONObject(purchase_data);
				// Success reports the product id from the purchase data, while failures use
				// m_lastProductID.
				String productId = jo.getString("productId");
				String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
				String order_id = jo.optString("orderId");
				String token = jo.optString("token", jo.optString("purchaseToken"));

				// Same order-id-to-token recording as get_purchased, so close_purchase can consume
				// this purchase later.
				m_transactions.put(order_id, token);
				on_product_purchased(productId, purchase_data, signature, order_id, false);
			}
			catch(JSONException e)
			{
				on_purchase_error(m_lastProductID, "Failed to parse purchase data.");
				e.printStackTrace();
			}
			
			return true;
		}
		
		return false;
	}
}
