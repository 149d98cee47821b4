// Stand-in for Amazon Mobile Analytics' purchase event builder (the SDK is not served).
package com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;

public class CustomMonetizationEventBuilder {
	private final AnalyticsEvent m_event;

	private CustomMonetizationEventBuilder(EventClient eventClient) {
		m_event = eventClient.createEvent("purchase");
	}

	public static CustomMonetizationEventBuilder create(EventClient eventClient) {
		return new CustomMonetizationEventBuilder(eventClient);
	}

	public CustomMonetizationEventBuilder withStore(String store) {
		m_event.addAttribute("store", store);
		return this;
	}

	public CustomMonetizationEventBuilder withProductId(String productId) {
		m_event.addAttribute("product_id", productId);
		return this;
	}

	public CustomMonetizationEventBuilder withItemPrice(Double itemPrice) {
		m_event.addMetric("item_price", itemPrice);
		return this;
	}

	public CustomMonetizationEventBuilder withCurrency(String currency) {
		m_event.addAttribute("currency", currency);
		return this;
	}

	public CustomMonetizationEventBuilder withTransactionId(String transactionId) {
		m_event.addAttribute("transaction_id", transactionId);
		return this;
	}

	public CustomMonetizationEventBuilder withQuantity(Double quantity) {
		m_event.addMetric("quantity", quantity);
		return this;
	}

	/**
	 * This stub returns the event even if fields were never set, whereas the SDK's builder checks
	 * the purchase fields and gives null for an incomplete one.
	 */
	public AnalyticsEvent build() {
		return m_event;
	}
}
