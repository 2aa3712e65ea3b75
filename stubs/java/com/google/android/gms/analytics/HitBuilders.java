package com.google.android.gms.analytics;
import java.util.HashMap;
import java.util.Map;
public class HitBuilders
{
    public static class ScreenViewBuilder { public Map<String, String> build() { return new HashMap<String, String>(); } }
    public static class EventBuilder
    {
        public EventBuilder setCategory(String v) { return this; }
        public EventBuilder setAction(String v) { return this; }
        public EventBuilder setLabel(String v) { return this; }
        public EventBuilder setValue(long v) { return this; }
        public Map<String, String> build() { return new HashMap<String, String>(); }
    }
    public static class TransactionBuilder
    {
        public TransactionBuilder setTransactionId(String v) { return this; }
        public TransactionBuilder setAffiliation(String v) { return this; }
        public TransactionBuilder setRevenue(double v) { return this; }
        public TransactionBuilder setTax(double v) { return this; }
        public TransactionBuilder setShipping(double v) { return this; }
        public TransactionBuilder setCurrencyCode(String v) { return this; }
        public Map<String, String> build() { return new HashMap<String, String>(); }
    }
    public static class ItemBuilder
    {
        public ItemBuilder setTransactionId(String v) { return this; }
        public ItemBuilder setName(String v) { return this; }
        public ItemBuilder setSku(String v) { return this; }
        public ItemBuilder setCategory(String v) { return this; }
        public ItemBuilder setPrice(double v) { return this; }
        public ItemBuilder setQuantity(long v) { return this; }
        public ItemBuilder setCurrencyCode(String v) { return this; }
        public Map<String, String> build() { return new HashMap<String, String>(); }
    }
}
