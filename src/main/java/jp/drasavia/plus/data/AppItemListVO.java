/*
 * Builds a list of SettingItemVO entries from a JSON response: parse() descends into "data", reads
 * its "items" array and its "td" string, and creates one SettingItemVO per item with that shared
 * td value; getCount() and getItem() then give indexed access to the result.
 */
package jp.drasavia.plus.data;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.du;

public class AppItemListVO extends BaseVO {
    public List<SettingItemVO> appBanner = new ArrayList<SettingItemVO>();

    public AppItemListVO() {
    }

    public AppItemListVO(String json) {
        super.setJSON(json);
    }

    @Override
    protected void parse() {
        du.v("AppItemListVO parsing");
        if (jsonobject.has("data")) {
            try {
                jsonobject = jsonobject.getJSONObject("data");
                jsonarray = jsonobject.getJSONArray("items");

                String path = jsonobject.getString("td");

                for (int i = 0; i < jsonarray.length(); i++) {
                    // Any failure, such as a missing "items" or "td", is logged and ends the loop,
                    // so appBanner keeps only the items added before it.
                    appBanner.add(new SettingItemVO(jsonarray.getJSONObject(i), path));
                }

            } catch (Exception e) {
                du.v(e);
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public int getCount() {
        return appBanner.size();
    }

    public SettingItemVO getItem(int index) {
        return appBanner.get(index);
    }


}
