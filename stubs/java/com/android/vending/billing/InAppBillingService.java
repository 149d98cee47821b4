// Stand-in for the Play Store's in-app billing service on the device (billing is not rebuilt). It
// sells the products of a catalogue that its caller fills and answers unpaid: nothing is owned
// until its caller adds a purchase. The purchase screen belongs to the store and is not written.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends IInAppBillingService.Stub {
	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context m_context;
	private final KeyPair m_key;
	private final HashMap<String, JSONObject> m_products = new HashMap<>();
	// Purchase data of the owned items, in the order they were bought.
	private final ArrayList<JSONObject> m_owned = new ArrayList<>();
	private int m_orders;

	public InAppBillingService(Context context) throws GeneralSecurityException {
		m_context = context;
		// A fresh key for each instance signs the purchases, so the signatures verify only against
		// this key and never against the Play Store's public key.
		m_key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	public void addProduct(String id, String title, String description, long priceMicros, String currency) throws JSONException {
		m_products.put(id, new JSONObject().put("productId", id).put("title", title).put("description", description)
				.put("price_amount_micros", priceMicros).put("price_currency_code", currency));
	}

	/**
	 * Records a purchase of the product and returns its purchase data.
	 */
	public String addPurchase(String productId) throws JSONException {
		JSONObject purchase = new JSONObject().put("orderId", "order." + ++m_orders).put("productId", productId)
				.put("purchaseToken", UUID.randomUUID().toString());
		m_owned.add(purchase);
		return purchase.toString();
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<>();
		for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			if (m_products.containsKey(id))
				details.add(m_products.get(id).toString());
		Bundle answer = answer(RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
				.putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		Bundle answer = answer(RESULT_OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_context, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	/**
	 * Answers one owned item a page; the continuation token is the index of the next one.
	 */
	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
		// The Play Store puts many owned items on a page and gives a continuation token only for
		// long lists; here a list of two takes two calls.
		int index = continuationToken == null ? 0 : Integer.parseInt(continuationToken);
		ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
		if (index < m_owned.size()) {
			JSONObject purchase = m_owned.get(index);
			String purchaseData = purchase.toString();
			skus.add(purchase.optString("productId"));
			data.add(purchaseData);
			signatures.add(sign(purchaseData));
		}
		Bundle answer = answer(RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		if (index + 1 < m_owned.size())
			answer.putString("INAPP_CONTINUATION_TOKEN", String.valueOf(index + 1));
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return m_owned.removeIf(p -> p.optString("purchaseToken").equals(purchaseToken)) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}

	private static Bundle answer(int responseCode) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", responseCode);
		return answer;
	}

	private String sign(String data) throws RemoteException {
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(m_key.getPrivate());
			signature.update(data.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new RemoteException(e.toString());
		}
	}
}
