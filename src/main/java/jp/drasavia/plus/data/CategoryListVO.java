/*
 * Parses the category list. It builds one flat display list with two section label rows inserted,
 * plus two lists split by genre number. The second split list starts with a synthetic "all" entry.
 * The getters select one of the three lists by Type. iconLoad asks the shared image loader for the
 * icon of every entry in the two split lists.
 */
package jp.drasavia.plus.data;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.du;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListVO extends BaseVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Positions within the "data" array: a section label row is inserted before element 0 and
     * another before element 3.
     */
    public static final int VOLUME_LABEL_INDEX = 0;
    public static final int VOLUME_LABEL_INDEX_SIZE = 4;
    public static final int GENRE_LABEL_INDEX = 3;

    public List<CategoryVO> listvo = new ArrayList<CategoryVO>();
    public List<CategoryVO> listvoSection1 = new ArrayList<CategoryVO>();
    public List<CategoryVO> listvoSection2 = new ArrayList<CategoryVO>();

    /**
     * Genres 18, 19 and 20 go to listvoSection1, and every other genre goes to listvoSection2.
     */
    public static final int[] VOLOME_GENRE_NO = { 18, 19, 20 };

    /**
     * Label rows keep TYPE_SECTION, while data rows and the "all" entry get TYPE_ITEM.
     */
    public static final int TYPE_SECTION = 0;
    public static final int TYPE_ITEM = 1;

    public enum Type {
        Default, Section1, Section2
    }

    public CategoryListVO() {
    }

    public CategoryListVO(final String json) {
        super.setJSON(json);
    }

    @Override
    protected void parse() {
        du.v("CategoryListVO parsing");
        if (jsonobject.has("data") == true) {
            try {
                jsonarray = jsonobject.getJSONArray("data");
                for (int i = 0; i < jsonarray.length(); i++) {
                    // The inherited jsonobject field is overwritten with each element, so after
                    // the loop it holds the last element instead of the whole response.
                    jsonobject = jsonarray.getJSONObject(i);
                    // For five elements e0 to e4, listvo becomes label1, e0, e1, e2, label2, e3,
                    // e4, which is seven entries.
                    if (i == VOLUME_LABEL_INDEX) {
                        listvo.add(new CategoryVO(R.string.category_section1));
                        // The "all" entry, with genreNo 0, is added to listvoSection2 only, ahead
                        // of any genre from the response.
                        listvoSection2.add(new CategoryVO());
                    } else if (i == GENRE_LABEL_INDEX) {
                        listvo.add(new CategoryVO(R.string.category_section2));
                    }

                    CategoryVO vo = new CategoryVO(jsonobject);

                    if (isVolumeGenre(vo.genreNo) == true) {
                        listvoSection1.add(vo);
                    } else {
                        listvoSection2.add(vo);
                    }

                    listvo.add(vo);
                }

            } catch (Exception e) {
                du.v(e);
                // Entries added before the failure remain, so the lists can be partly filled.
                e.printStackTrace();
            }
        }

    }

    /**
     * A linear search over listvo. Label rows also have genreNo 0, but the check above returns
     * before the loop for 0, so they never match.
     */
    public CategoryVO getCategoryVO(int genreNo) {
        // A requested genreNo of 0 returns a new "all" entry.
        if (genreNo == 0) {
            return new CategoryVO();
        }
        for (CategoryVO vo : listvo) {
            if (vo.genreNo == genreNo) {
                return vo;
            }
        }
        // Returns null when no entry matches.
        return null;
    }

    private boolean isVolumeGenre(int genreNo) {
        for (int no : VOLOME_GENRE_NO) {
            if (no == genreNo) {
                return true;
            }
        }
        return false;
    }

    /**
     * The listeners do nothing, so this only starts the loads. Label rows are not in either split
     * list, so no label is requested.
     */
    public void iconLoad() {
        for (CategoryVO vo : listvoSection2) {
            DefaultImageLoader.getInstance().loadImage(vo.genreIcon, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }

        for (CategoryVO vo : listvoSection1) {
            DefaultImageLoader.getInstance().loadImage(vo.genreIcon, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }

    }

    /**
     * Returns the list itself, not a copy, so changes made by the caller show up in this object.
     */
    public List<CategoryVO> getCategoryList(Type type) {
        List<CategoryVO> list = listvo;
        switch (type) {
        case Default:
            list = listvo;
            break;
        case Section1:
            list = listvoSection1;
            break;
        case Section2:
            list = listvoSection2;
            break;
        default:
            list = listvo;
        }
        return list;
    }

    public int getCount(Type type) {

        switch (type) {
        case Default:
            return listvo.size();
        case Section1:
            return listvoSection1.size();
        case Section2:
            return listvoSection2.size();
        default:
            return listvo.size();
        }

    }

    /**
     * List.get throws IndexOutOfBoundsException when position falls outside the chosen list.
     */
    public CategoryVO getItem(Type type, int position) {

        switch (type) {
        case Default:
            return listvo.get(position);
        case Section1:
            return listvoSection1.get(position);
        case Section2:
            return listvoSection2.get(position);
        default:
            return listvo.get(position);
        }

    }

    /**
     * Sums count over listvo. Label rows add 0, so rows with counts 5 and 3 give 8.
     */
    public int getTotalCount() {
        int cnt = 0;
        for (CategoryVO vo : listvo) {
            cnt += vo.count;
        }

        return cnt;
    }

    /**
     * Three constructors build the three row kinds: the "all" entry, a section label, and a genre
     * row from JSON.
     */
    public static class CategoryVO extends BaseVO implements Serializable {
        private static final long serialVersionUID = 1L;

        public int count;
        public int genreNo;
        public String genreName;
        public String genreIcon;
        public int type = TYPE_SECTION;
        public int sectionStringId;

        public CategoryVO() {
            genreNo = 0;
            genreName = "すべて";
            type = TYPE_ITEM;
            genreIcon = "http://images.example/app/genreicon/all.png";
        }

        /**
         * A label row carries only a string resource id. Its name and icon stay null and its type
         * stays TYPE_SECTION.
         */
        public CategoryVO(int sectionStringId) {
            this.sectionStringId = sectionStringId;
        }

        /**
         * A missing key stops reading there. If that happens before the type is set, the row keeps
         * TYPE_SECTION with partial fields.
         */
        public CategoryVO(JSONObject jsonobject) {
            try {
                count = jsonobject.getInt("count");
                genreNo = jsonobject.getInt("genreNo");
                genreName = jsonobject.getString("genreName");
                genreIcon = jsonobject.getString("genreIcon");
                type = TYPE_ITEM;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
