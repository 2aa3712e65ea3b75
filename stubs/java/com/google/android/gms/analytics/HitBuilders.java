// Stand-in for Google Analytics v4's HitBuilders: each setter puts its value into the hit's map under
// the measurement protocol's field name, and build() answers that map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders
{
    protected static class HitBuilder<T extends HitBuilder<T>>
    {
        private final Map<String, String> mFields = new HashMap<String, String>();

        protected HitBuilder(String hitType)
        {
            set("&t", hitType);
        }

        @SuppressWarnings("unchecked")
        protected T set(String name, Object value)
        {
            mFields.put(name, String.valueOf(value));
            return (T) this;
        }

        public Map<String, String> build()
        {
            return new HashMap<String, String>(mFields);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder>
    {
        public ScreenViewBuilder() { super("screenview"); }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder>
    {
        public EventBuilder() { super("event"); }
        public EventBuilder setCategory(String category) { return set("&ec", category); }
        public EventBuilder setAction(String action) { return set("&ea", action); }
        public EventBuilder setLabel(String label) { return set("&el", label); }
        public EventBuilder setValue(long value) { return set("&ev", value); }
    }

    public static class TransactionBuilder extends HitBuilder<TransactionBuilder>
    {
        public TransactionBuilder() { super("transaction"); }
        public TransactionBuilder setTransactionId(String id) { return set("&ti", id); }
        public TransactionBuilder setAffiliation(String affiliation) { return set("&ta", affiliation); }
        public TransactionBuilder setRevenue(double revenue) { return set("&tr", revenue); }
        public TransactionBuilder setTax(double tax) { return set("&tt", tax); }
        public TransactionBuilder setShipping(double shipping) { return set("&ts", shipping); }
        public TransactionBuilder setCurrencyCode(String code) { return set("&cu", code); }
    }

    public static class ItemBuilder extends HitBuilder<ItemBuilder>
    {
        public ItemBuilder() { super("item"); }
        public ItemBuilder setTransactionId(String id) { return set("&ti", id); }
        public ItemBuilder setName(String name) { return set("&in", name); }
        public ItemBuilder setSku(String sku) { return set("&ic", sku); }
        public ItemBuilder setCategory(String category) { return set("&iv", category); }
        public ItemBuilder setPrice(double price) { return set("&ip", price); }
        public ItemBuilder setQuantity(long quantity) { return set("&iq", quantity); }
        public ItemBuilder setCurrencyCode(String code) { return set("&cu", code); }
    }
}
