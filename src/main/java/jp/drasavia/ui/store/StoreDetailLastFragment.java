/*
 * Shows the last page of a store detail reader. Depending on the arguments, it shows either a
 * tappable frame leading to the next article or two fallback messages, plus an optional
 * next-article thumbnail and up to three recommendation slots. newInstance packs the arguments
 * into a Bundle, onCreate copies them into fields, and onCreateView builds the view from those
 * fields. Nothing is handled locally: attaching, clicks and single taps are each reported as named
 * events through EventManager. A tap is first turned into a direction by
 * StoreCommonData.getDerection, using the root view's size at that moment.
 */
package jp.drasavia.ui.store;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.drasavia.common.R;
import jp.drasavia.manager.EventManager;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;

public class StoreDetailLastFragment extends Fragment implements View.OnClickListener{

    private static final String KEY_BE_NEXT_ARTICLE = "key_be_next_article";
    private static final String KEY_PATH_NEXT_ARTICLE_THUM = "key_path_next_article_thum";
    private static final String KEY_NAME_NEXT_ARTICLE = "key_name_next_article";
    private static final String KEY_LIST_RECOMMEND = "key_list_recommend";

    /**
     * Number of recommendation slots in the layout. onCreateView loops exactly this many times and
     * its switch maps indices 0 to 2 onto those slots, so list entries beyond the third are never
     * shown.
     */
    private static final int MAX_COUNT_RECOMMEND = 3;

    /**
     * Parcelable so that a list of these can be stored in the fragment's arguments Bundle and
     * rebuilt when the fragment is recreated.
     */
    public static class RecommendData implements Parcelable{

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here (thumbnail path, title, title number, link) must match the read
            // order in the Parcel constructor, or the fields come back shifted.
            dest.writeString(pathThumbnail);
            dest.writeString(strTitle);
            dest.writeInt(noTitle);
            dest.writeString(linkDirect);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        protected RecommendData(Parcel in) {
            pathThumbnail = in.readString();
            strTitle = in.readString();
            noTitle = in.readInt();
            linkDirect = in.readString();
        }

        public static final Creator<RecommendData> CREATOR = new Creator<RecommendData>() {
            @Override
            public RecommendData createFromParcel(Parcel in) {
                return new RecommendData(in);
            }

            @Override
            public RecommendData[] newArray(int size) {
                return new RecommendData[size];
            }
        };

        public RecommendData(String _pathThumbnail,String _strTitle, int _noTitle, String _linkDirect) {
            pathThumbnail = _pathThumbnail;
            strTitle = _strTitle;
            noTitle = _noTitle;
            linkDirect = _linkDirect;
        }

        public String pathThumbnail     = null;
        public String strTitle          = null;
        public int noTitle              = -1;
        public String linkDirect        = null;
    }

    /**
     * _listRecommend may be null. onCreate then reads back null and onCreateView hides the whole
     * recommendation area.
     */
    public static StoreDetailLastFragment newInstance(boolean beNextPage, String pathNextArticleThum, String nameNextArticle, @Nullable ArrayList<RecommendData> _listRecommend){
        StoreDetailLastFragment fragment = new StoreDetailLastFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_BE_NEXT_ARTICLE, beNextPage);
        args.putString(KEY_PATH_NEXT_ARTICLE_THUM, pathNextArticleThum);
        args.putString(KEY_NAME_NEXT_ARTICLE, nameNextArticle);
        args.putParcelableArrayList(KEY_LIST_RECOMMEND, _listRecommend);
        fragment.setArguments(args);
        return fragment;
    }

    //key
    private boolean mBeNextArticle = false;
    private String mPathNextArticleThum;
    private String mNameNextArticle;
    /**
     * Overwritten from the arguments in onCreate whenever arguments exist, so a value set on the
     * field before onCreate does not survive.
     */
    public ArrayList<RecommendData> listRecommend = null;

    /**
     * Lets the next-article click be dispatched only once. onCreateView resets it, so each newly
     * built view gets one dispatch.
     */
    private boolean isClickedNext = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mBeNextArticle = getArguments().getBoolean(KEY_BE_NEXT_ARTICLE, false);
            mPathNextArticleThum = getArguments().getString(KEY_PATH_NEXT_ARTICLE_THUM);
            mNameNextArticle = getArguments().getString(KEY_NAME_NEXT_ARTICLE);
            listRecommend = getArguments().getParcelableArrayList(KEY_LIST_RECOMMEND);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Dispatched on every attach, so attaching the same fragment again reports the last page
        // again.
        EventManager.instance.dispatcher("storedetailviewinglastpage");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_book_last, container, false);

        //객체 초기화
        ImageView _imgNextThumbnail = (ImageView) view.findViewById(R.id.frag_book_last_thumbnail);
        RelativeLayout _layoutRecommend = (RelativeLayout) view.findViewById(R.id.frag_book_last_recomment_layout1);
        final ImageView _thumbnailRecommend1 = (ImageView) view.findViewById(R.id.frag_book_last_recomment_1_img);
        final ImageView _thumbnailRecommend2 = (ImageView) view.findViewById(R.id.frag_book_last_recomment_2_img);
        final ImageView _thumbnailRecommend3 = (ImageView) view.findViewById(R.id.frag_book_last_recomment_3_img);
        final TextView _tvTitleRecommend1 = (TextView) view.findViewById(R.id.frag_book_last_recomment_1_tv);
        final TextView _tvTitleRecommend2 = (TextView) view.findViewById(R.id.frag_book_last_recomment_2_tv);
        final TextView _tvTitleRecommend3 = (TextView) view.findViewById(R.id.frag_book_last_recomment_3_tv);
        final LinearLayout _layoutRecommend1 = (LinearLayout)view.findViewById(R.id.frag_book_last_recomment_1_layout);
        final LinearLayout _layoutRecommend2 = (LinearLayout)view.findViewById(R.id.frag_book_last_recomment_2_layout);
        final LinearLayout _layoutRecommend3 = (LinearLayout)view.findViewById(R.id.frag_book_last_recomment_3_layout);
        TextView _tvMent1 = (TextView) view.findViewById(R.id.frag_book_last_ment_1);
        TextView _tvMent2 = (TextView) view.findViewById(R.id.frag_book_last_ment_2);
        FrameLayout _layoutNext = (FrameLayout) view.findViewById(R.id.frag_book_last_layout_next);

        //클릭 이벤트가 딱한번만 전달되도록 내부변수 초기화
        isClickedNext = false;
        //다음 작품존재여부에 따라 레이아웃 동적으로 변경
        if(mBeNextArticle){
            _tvMent1.setVisibility(View.GONE);
            // If the name is empty, the second message keeps whatever text the layout gives it.
            if(!TextUtils.isEmpty(mNameNextArticle)){
                _tvMent2.setText(mNameNextArticle);
            }
            _layoutNext.setOnClickListener(this);
            _layoutNext.setVisibility(View.VISIBLE);
        }
        else{
            _tvMent1.setVisibility(View.VISIBLE);
            _tvMent1.setText(R.string.store_book_list_ment_1);
            _tvMent2.setText(R.string.store_book_list_ment_2);
            _layoutNext.setVisibility(View.GONE);
            // Hidden and unhooked, so the frame cannot produce a click that onClick would spend as
            // the one-time next-article dispatch.
            _layoutNext.setOnClickListener(null);
        }
        // A null or empty path hides the thumbnail instead of loading it. This image uses
        // EmptyImageLoader, while the recommendation images use DefaultImageLoader.
        if(!TextUtils.isEmpty(mPathNextArticleThum)){
            EmptyImageLoader.getInstance().displayImage(mPathNextArticleThum, _imgNextThumbnail);
        }
        else{
            _imgNextThumbnail.setVisibility(View.GONE);
        }

        //추천타이틀 동적 설정
        if(listRecommend != null && listRecommend.size() > 0){
            _layoutRecommend.setVisibility(View.VISIBLE);
            // Example with two recommendations: i=0 and i=1 fill slots 1 and 2, and at i=2 data
            // stays null, so setRecommendData hides slot 3.
            for(int i = 0; i < MAX_COUNT_RECOMMEND; i++){
                RecommendData data = null;
                if(i < listRecommend.size()){
                    data = listRecommend.get(i);
                }
                switch (i){
                    case 0:
                        setRecommendData(data, _layoutRecommend1,_thumbnailRecommend1,_tvTitleRecommend1);
                        break;
                    case 1:
                        setRecommendData(data, _layoutRecommend2,_thumbnailRecommend2,_tvTitleRecommend2);
                        break;
                    case 2:
                        setRecommendData(data, _layoutRecommend3,_thumbnailRecommend3,_tvTitleRecommend3);
                        break;
                }
            }
        }
        else{
            _layoutRecommend.setVisibility(View.GONE);
        }

        // Only onSingleTapUp acts. It reads the root view's width and height at tap time, so the
        // direction is computed against the current size rather than the size at creation.
        final GestureDetector mGestureDetector = new GestureDetector(getContext(),
                new GestureDetector.OnGestureListener() {
                    public boolean onDown(MotionEvent e) { return false; }
                    public void onShowPress(MotionEvent e) {}
                    public boolean onSingleTapUp(MotionEvent e) {
                        sendDerection(e, view.getWidth(), view.getHeight());
                        return false;
                    }
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false; }
                    public void onLongPress(MotionEvent e) {}
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { return false; }

                });

        //뷰 터치시 제스처처리 후 해당 위치값을 전달한다.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                // Returning true claims the touch stream, so the detector keeps receiving the
                // later events of a gesture that began on the root.
                return true;
            }
        });

        //뷰 리턴
        return view;
    }

    //추천에피소드 셋팅
    private void setRecommendData(RecommendData recommendData, @NonNull LinearLayout layout, @NonNull ImageView thumbnail, @NonNull TextView title){
        // Null means the list has no entry for this slot, so the slot is removed from the layout.
        if(recommendData == null){
            layout.setVisibility(View.GONE);
        }
        else{
            layout.setVisibility(View.VISIBLE);
            // Recommendation layouts share this fragment as their listener; onClick tells them
            // apart by view id.
            layout.setOnClickListener(this);
            DefaultImageLoader.getInstance().displayImage(recommendData.pathThumbnail, thumbnail);
            title.setText(recommendData.strTitle);
        }
    }

    //액션 메세지 전달
    private void sendDerection(MotionEvent e, float width, float height){
        // The direction integer is forwarded unchanged with the event name; this class does not
        // interpret it.
        int derection = StoreCommonData.getDerection(e, width, height);
        EventManager.instance.dispatcher("storedetailgesutrelistener", derection);
    }

    //클릭 이벤트 전달
    @Override
    public void onClick(View v) {

        // Both dispatches send the clicked view's id, which lets the receiver distinguish the
        // next-article frame from the three recommendation layouts.
        int id = v.getId();
        // Recommendation clicks are forwarded every time.
        if(id == R.id.frag_book_last_recomment_1_layout
                || id == R.id.frag_book_last_recomment_2_layout
                || id == R.id.frag_book_last_recomment_3_layout){
            EventManager.instance.dispatcher("storedatailclicklistener", v.getId());
            return;
        }

        // Any other click is forwarded once, guarded by isClickedNext.
        if(!isClickedNext){
            isClickedNext = true;
            EventManager.instance.dispatcher("storedatailclicklistener", v.getId());
        }
    }
}
