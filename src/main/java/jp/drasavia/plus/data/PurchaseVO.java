/*
 * Parses a purchase-related API response into PurchaseItemsVO rows. The two-argument constructor
 * parses the JSON, records the caller's type in status, and only when "result" is 200 dispatches:
 * the coin-purchase type reads the "products" array through parse(), while any other type reads
 * the paged "list" array together with a server "total" through parseForHist(). Both paths replace
 * jsonobject with its "data" object, fill products in array order and mark alternating rows with
 * isEven. products stays null when nothing is listed.
 */
package jp.drasavia.plus.data;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.ui.billing.common.PurchaseConstants;
import jp.drasavia.utils.du;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVO {
        /**
         * Holds the type passed to the constructor, not the response's result code.
         */
        public int status = 0;
        public int histStatus = 0;
        /**
         * Array length for coin products; for history it is the server-reported "total", which may
         * exceed the rows in this response.
         */
        public int totalCount = 0;
        protected JSONObject jsonobject = null;
        protected JSONArray jsonarray = null;
        public List<PurchaseItemsVO> products;

        /**
         * Leaves every field at its default and parses nothing.
         */
        public PurchaseVO() {
        }
        public PurchaseVO(String json, int type) {
                this.setJSON(json, type);
        }

        private void setJSON(String json, int type) {
                try {
                        // If json is not a valid object the exception is printed and status stays
                        // 0, because the assignment below is never reached.
                        jsonobject = new JSONObject(json);
                        status = type;
                        // 返り値を判定
                        if (jsonobject.has("result") && jsonobject.getInt("result") == 200) {
                                if(type == PurchaseConstants.PURCHASE_BUY_COIN_TYPE) {
                                        parse();        
                                }
                                else {
                                        parseForHist();
                                }
                                
                        }
                } catch (JSONException e) {
                        e.printStackTrace();
                }
        }

        /**
         * Descends through nested objects one key at a time, so ("a", "b") returns the object at
         * a.b; with no names it returns the input, and a missing key throws JSONException.
         */
        public JSONObject loopJSONObject(JSONObject jsonobject, String... name) throws JSONException {
                JSONObject obj = jsonobject;
                for (String val : name) {
                        obj = obj.getJSONObject(val);
                }
                return obj;
        }

        protected void parse() {
                du.v("PurchaseVO parsing");
                boolean has = jsonobject.has("data");
                try {
                        if (has) {
                                jsonobject = loopJSONObject(jsonobject, "data");                               
                                jsonarray = jsonobject.getJSONArray("products");                                
                                totalCount = jsonarray.length();
                                // An empty "products" array returns early, leaving products null
                                // rather than an empty list.
                                if (totalCount == 0) {
                                        return;
                                }                                
                                products = new ArrayList<PurchaseItemsVO>();
                                for (int i = 0; i < totalCount; i++) {
                                        PurchaseItemsVO itemsVO = new PurchaseItemsVO(jsonarray.getJSONObject(i));
                                        // Index 0 counts as even, so the first row gets isEven
                                        // true, the second false, and so on.
                                        itemsVO.isEven = (i % 2 == 0);                                        
                                        products.add(itemsVO);
                                }
                        }
                } catch (JSONException e) {
                        e.printStackTrace();
                } catch(Exception e) {
                        e.printStackTrace();
                }
        }
        
        protected void parseForHist() {
                du.v("PurchaseVO parsing");
                boolean has = jsonobject.has("data");
                try {
                        if (has) {
                                jsonobject = jsonobject.getJSONObject("data");                               
                                jsonarray = jsonobject.getJSONArray("list");
                                int currentCount = jsonarray.length();                                 
                                // When "total" is 0 nothing is read even if "list" has rows, and
                                // products stays null.
                                totalCount = jsonobject.getInt("total");
                                if (totalCount == 0) {
                                        return;
                                }                                
                                products = new ArrayList<PurchaseItemsVO>();
                                for (int i = 0; i < currentCount; i++) {
                                        PurchaseItemsVO itemsVO = new PurchaseItemsVO(jsonarray.getJSONObject(i));
                                        itemsVO.isEven = (i % 2 == 0);
                                        products.add(itemsVO);
                                }                                
                        }
                } catch (JSONException e) {
                        e.printStackTrace();
                } catch(Exception e) {
                        e.printStackTrace();
                }
        }

        /**
         * Inner non-static class, so it is created through a PurchaseVO instance, as both parse
         * methods do. Each field is read only when its key exists, otherwise it gets a default; a
         * value of the wrong type throws JSONException, which is printed and leaves the remaining
         * fields at their defaults.
         */
        public class PurchaseItemsVO {
                public int purchaseId = 0;
                public int price = 0;
                public String priceUnit;
                public String name;
                public String desc;
                public Long itemId;
                public String thumb;
                public boolean isEvent = false;
                public int evtPrice;
                public String evtPurchaseName;
                public String evtDescription;
                public int coinValue;
                public Long regdt;
                public String userNo;
                public int coin;
                public int total;
                public int distItemId = 0;
                public String saleFlag;
                public int histPoint;
                public int salePrice;
                public int saleRate;
                public String histDesc;
                public boolean isEven;
                public PurchaseItemsVO(JSONObject jsonobject) {
                       try {
                                purchaseId = jsonobject.has("purchaseId") ? jsonobject.getInt("purchaseId") : 0;
                                price = jsonobject.has("price") ? jsonobject.getInt("price") : 0;
                                priceUnit = jsonobject.has("priceUnit") ? jsonobject.getString("priceUnit") : "";
                                name = jsonobject.has("name") ? jsonobject.getString("name") : "";
                                desc = jsonobject.has("desc") ? jsonobject.getString("desc") : "";
                                // itemId stays null when "ItemID" is absent, whereas regdt
                                // defaults to 0L.
                                itemId = jsonobject.has("ItemID") ? jsonobject.getLong("ItemID") : null;                               
                                thumb = jsonobject.has("thumbnail") ? jsonobject.getString("thumbnail") : "";                                
                                isEvent = jsonobject.has("isEvent") ? jsonobject.getInt("isEvent") != 0 : false;
                                
                                // Event fields are read only for a nonzero "isEvent"; otherwise
                                // evtPrice stays 0 and the two event strings stay null.
                                if(isEvent)
                                {
                                        evtDescription = jsonobject.has("evtDescription") ? jsonobject.getString("evtDescription") : "";
                                        evtPrice = jsonobject.has("evtPrice") ? jsonobject.getInt("evtPrice") : 0;
                                        evtPurchaseName = jsonobject.has("evtPurchaseName") ? jsonobject.getString("evtPurchaseName") : "";
                                }
                                coinValue = jsonobject.has("coinValue") ? jsonobject.getInt("coinValue") : 0;
                                regdt = jsonobject.has("regdt") ? jsonobject.getLong("regdt") : 0L;
                                userNo = jsonobject.has("userNo") ? jsonobject.getString("userNo") : null;
                                coin = jsonobject.has("coin") ? jsonobject.getInt("coin") : 0;
                                histDesc = jsonobject.has("description") ? jsonobject.getString("description") : "";
                                total = jsonobject.has("total") ? jsonobject.getInt("total") : 0;
                                // histPoint takes whichever of price and coin is nonzero: price 0
                                // with coin 300 gives 300, price 500 with coin 0 gives 500; when
                                // both are zero or both nonzero it stays 0.
                                if(price == 0 && coin != 0){
                                        histPoint = coin;
                                }else if(price != 0 && coin == 0){
                                        histPoint = price;
                                }
                        } catch (JSONException e) {
                                e.printStackTrace();
                        }
                }
        }

}
