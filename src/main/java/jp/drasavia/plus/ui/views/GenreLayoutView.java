/*
 * Builds a vertically scrolling genre picker: a ScrollView whose single vertical LinearLayout is
 * emptied and refilled from a CategoryListVO each time initView runs. In ranking modes it first
 * adds a four-button generation selector. It then adds a header and a grid of Section2 categories,
 * three per row, followed by a header and one full-width row per Section1 category. Each category
 * cell's click handler reads the outer view's listener fields at click time and reports the tapped
 * CategoryVO, plus the selector's current generation code for the generation-aware listener. init
 * must be called to set the mode and show content, and calling it again rebuilds everything.
 */
package jp.drasavia.plus.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.CategoryListVO;
import jp.drasavia.plus.data.CategoryListVO.CategoryVO;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.DisplayUtil;

public class GenreLayoutView extends ScrollView{
/**
 * Maps a genreNo to a description string resource; GenreViewSection2 looks up each row here, so
 * genreNo 18 gets the short-story text and any unmapped number keeps the layout's default
 * description.
 */
static Map <Integer, Integer> 	CATEGORY_DESC = new HashMap<Integer, Integer>();
	static {
		CATEGORY_DESC.put(18, R.string.category_shortstory_desc);
		CATEGORY_DESC.put(19, R.string.category_middlestory_desc);
		CATEGORY_DESC.put(20, R.string.category_longstory_desc);
	}

	/**
	 * Resource order (all, 10s, 20s, 30s) matches the order in which GenreViewGenerationSection
	 * collects its four buttons, whose list index becomes the generation code.
	 */
	public static int[] GENERATION_NAME_ID = new int[]{R.string.generation_all, R.string.generation_10, R.string.generation_20, R.string.generation_30};
	/**
	 * Screen mode that decides which sections are built, how categories are filtered and which
	 * icons load; the static predicates group modes so callers test a family rather than single
	 * values.
	 */
	public static enum UseType{
		OfficialRanking,		// 商業作品ランキング
		OfficialSearch,			// 商業作品検索
		NovelOfficialRanking,	// 商業小説ランキング
		NovelOfficialSearch,	// 商業小説検索
		Challenge, 				// チャレンジ作品
		NovelChallenge;			// 小説チャレンジ作品

		/**
		 * True only for the two comic official modes; the novel official modes are not included.
		 */
		public static boolean isOfficial(UseType type){
			return type == OfficialRanking || type == OfficialSearch; 
		}

		public static boolean isSearch(UseType type){
			return type == OfficialSearch || type == NovelOfficialSearch; 
		}

		public static boolean isRanking(UseType type){
			return type == OfficialRanking || type == NovelOfficialRanking; 
		}

		/**
		 * Covers all three novel modes, official and challenge alike.
		 */
		public static boolean isNovelWhite(UseType type){
			return type == NovelOfficialRanking || type == NovelOfficialSearch || type == NovelChallenge; 
		}
		public static boolean isNovelBlack(UseType type){
			return false; 
		}
	}
	private Context						mContext;
	/**
	 * Package-private so the nested views can read the current listeners inside their click
	 * handlers; a listener set after init still receives clicks from rows already built.
	 */
	OnGenreClickListener				mGenreListener;
	OnGenreWithGenerationClickListener	mGenreWithGenerationListener;				

	/**
	 * Row currently being filled by addSection; a fresh GenreView replaces it every three
	 * categories.
	 */
	private GenreView					mLayout = null;

	/**
	 * Created only when initView runs in a ranking mode; in other modes they stay null unless an
	 * earlier ranking init left them set.
	 */
	private GenreHeaderView 			mGenerationHeaderView;
	private GenreViewGenerationSection 	mGenerationSection;

	private LinearLayout 				mInnerLayout;
	UseType								mUseType;
	
	public void setOnGenreClickListener(OnGenreClickListener e){
		this.mGenreListener = e;
	}
	public void setOnGenreWithGenerationClickListener(OnGenreWithGenerationClickListener e){
		this.mGenreWithGenerationListener = e;
	}


	public interface OnGenreClickListener{
		public void onSelectGenre(CategoryVO vo);
	}
	public interface OnGenreWithGenerationClickListener{
		public void onSelectGenre(CategoryVO vo, int genration);
	}
	public GenreLayoutView(Context context) {
		super(context);
	}
	/**
	 * A ScrollView allows one direct child, so every header, row and divider is added to
	 * mInnerLayout rather than to this view.
	 */
	public GenreLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mInnerLayout = new LinearLayout(context);
		mInnerLayout.setLayoutParams(new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		mInnerLayout.setOrientation(LinearLayout.VERTICAL);
		this.addView(mInnerLayout);
	}

	/**
	 * The mode must be stored before initView, because every builder and nested view reads
	 * mUseType while it is created.
	 */
	public void init(CategoryListVO categoryListVO, UseType useType){
		mUseType = useType;
		initView(categoryListVO);
	}
	
	public void initView(CategoryListVO categoryListVO){
		// Clearing first makes a repeated init rebuild the content instead of appending a second
		// copy.
		mInnerLayout.removeAllViews();
		
		if(UseType.isRanking(mUseType)){
			mGenerationHeaderView = new GenreHeaderView(mContext, getResources().getString(R.string.genre_generation), mUseType);
			mInnerLayout.addView(mGenerationHeaderView);
			mGenerationSection = new GenreViewGenerationSection(mContext, this, mUseType);
			mInnerLayout.addView(mGenerationSection);
		}
		
		// Only OfficialSearch uses the official wording; every other mode, including
		// OfficialRanking and the novel modes, uses the challenge wording.
		String searchText;
		if(UseType.OfficialSearch == mUseType){
			searchText = getResources().getString(R.string.official_search_text); 
		}
		else {
			searchText = getResources().getString(R.string.challenge_search_text); 
		}
		// The header string is a format resource that receives searchText as its argument.
		addHeader(getResources().getString(R.string.genre_search, searchText));
		List<CategoryVO> list = categoryListVO.getCategoryList(CategoryListVO.Type.Section2);
		//サーチ限定
		if(UseType.isSearch(mUseType)){
			// Copying into a new list leaves the list held by categoryListVO unchanged; for
			// genreNo values [0, 3, 5] the search grid shows [3, 5].
			List <CategoryVO> resList = new ArrayList<CategoryVO>();
			for(CategoryVO vo:list){
				if(vo.genreNo!=0){
					resList.add(vo);
				}
			}
			list = resList;
		}
		// 商業ランキング限定
		if(UseType.isRanking(mUseType)){
			// Ranking modes drop genreNo 15 instead; search and ranking modes never overlap, so at
			// most one of the two filters runs.
			List <CategoryVO> resList = new ArrayList<CategoryVO>();
			for(CategoryVO vo:list){
				if(vo.genreNo!=15){
					resList.add(vo);
				}
			}
			list = resList;
		}
		addSection(list);
		addHeader(mContext.getResources().getString(R.string.volume_search, searchText));
		List<CategoryVO> list2 = categoryListVO.getCategoryList(CategoryListVO.Type.Section1);
		addSection2(list2);
	}
	/**
	 * Lays categories out three per row by starting a new GenreView whenever cnt % 3 is 0; seven
	 * categories give rows of 3, 3 and 1, and the empty slots of the last row keep their inflated
	 * defaults. An empty list adds only the divider.
	 */
	private void addSection(List<CategoryVO> listGenre){
		mLayout = null;
		int cnt = 0;
		for(CategoryVO vo:listGenre){
			if(cnt%3==0){
				mLayout = new GenreView(mContext, this, mUseType);
				mInnerLayout.addView(mLayout);
			}
			if(mLayout != null){
				mLayout.addChildData(vo);
			}
			cnt++;
		}
		borderline();
	}
	/**
	 * Adds one full-width row per category in list order, then a divider.
	 */
	private void addSection2(List<CategoryVO> listGenre){
		int cnt = 0;
		for(CategoryVO vo:listGenre){
			GenreViewSection2 layout = new GenreViewSection2(mContext, this, vo, mUseType);
			mInnerLayout.addView(layout);
			cnt++;
		}
		borderline();
	}
	/**
	 * Toggles only when both generation views exist, that is after an init in a ranking mode; GONE
	 * also removes the space they take in the layout.
	 */
	public void visibleGenerationSection(boolean visible){
		if(mGenerationHeaderView != null){
			if(mGenerationSection != null){
				mGenerationHeaderView.setVisibility(visible?View.VISIBLE:View.GONE);
				mGenerationSection.setVisibility(visible? View.VISIBLE:View.GONE);
			}
		}
	}
	/**
	 * Drops the plain genre listener and the stored context so this view stops holding them.
	 */
	public void destory(){
		mGenreListener = null;
		mContext = null;
	}

	private void addHeader(CharSequence text){
		mInnerLayout.addView(new GenreHeaderView(mContext, text, mUseType));
	}
	/**
	 * Adds a full-width divider one dp tall, converting dp to pixels for the current display.
	 */
	private void borderline(){
		View line = new View(mContext);
		if(UseType.isNovelBlack(mUseType) ){
			line.setBackgroundResource(R.color.novel_tab_background);
		}
		else {
			line.setBackgroundResource(R.color.g_94);
		}
		line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)DisplayUtil.convertDpToPixel(1, mContext)));
		mInnerLayout.addView(line);
	}

	/**
	 * Generation selector with four tappable areas; mGenerationCode holds the list index of the
	 * most recently selected one and starts at 0.
	 */
	private static class GenreViewGenerationSection extends FrameLayout{
		private Context						mContext;
		private GenreLayoutView				mParentView;
		private int							mGenerationCode;
		private List<RelativeLayout>		mLayoutList;
		private List<ImageView>				mImageList;
		private UseType						mUseType;
		
		public GenreViewGenerationSection(Context context, GenreLayoutView parentView, UseType useType) {
			super(context);
			mContext = context;
			mParentView = parentView;
			mLayoutList = new ArrayList<RelativeLayout>();
			mImageList = new ArrayList<ImageView>();
			mUseType = useType;
			initView();
		}
		public void initView(){
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.genre_generation,this);
			
			// The order of these adds fixes the codes: all = 0, 10s = 1, 20s = 2, 30s = 3.
			RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.generation_all);
			mLayoutList.add(layout);
			layout = (RelativeLayout)view.findViewById(R.id.generation_10);
			mLayoutList.add(layout);
			layout = (RelativeLayout)view.findViewById(R.id.generation_20);
			mLayoutList.add(layout);
			layout = (RelativeLayout)view.findViewById(R.id.generation_30);
			mLayoutList.add(layout);
			ImageView image = (ImageView)view.findViewById(R.id.generation_title_all);
			mImageList.add(image);
			image = (ImageView)view.findViewById(R.id.generation_title_10);
			mImageList.add(image);
			image = (ImageView)view.findViewById(R.id.generation_title_20);
			mImageList.add(image);
			image = (ImageView)view.findViewById(R.id.generation_title_30);
			mImageList.add(image);
			setOnClick();
			// Marks the first button as selected without notifying any listener, which sets the
			// default code to 0.
			onGenerationButton(mLayoutList.get(0));
			if(UseType.isNovelWhite(mUseType)){
			}
			if(UseType.isNovelBlack(mUseType)){
			}
			if(mUseType == UseType.NovelOfficialRanking){
			}
		}

		private void setOnClick(){
			int size = mLayoutList.size();
			for(int cnt = 0;cnt<size;cnt++){
				RelativeLayout layout = mLayoutList.get(cnt);
				// Updates the code before notifying, so the listener receives the new generation;
				// the category is passed as null because a generation tap selects no genre.
				layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onGenerationButton(v);
						if(mParentView.mGenreWithGenerationListener != null){
							mParentView.mGenreWithGenerationListener.onSelectGenre(null, mGenerationCode);
						}
					}
				});
			}
		}
		/**
		 * Matches by identity against the four stored layouts; a view that is not in the list
		 * leaves the code unchanged.
		 */
		private void onGenerationButton(View v){
			int size = mLayoutList.size();
			for(int cnt = 0;cnt<size;cnt++){
				RelativeLayout layout = mLayoutList.get(cnt);
				if(layout == v ){
					mGenerationCode = cnt;
					break;
				}
			}
		}
		public int getGenerationCode(){
			return mGenerationCode;
		}
		public void setGenerationCode(int code){
			mGenerationCode = code;
		}
	}

	/**
	 * One grid row with three fixed slots; mIndex is the 1-based number of the next slot to fill.
	 */
	private static class GenreView extends RelativeLayout{
		private Context						mContext;
		private GenreLayoutView				mParentView;
		private int							mIndex = 1;
		private RelativeLayout 				mLayout1;
		private ImageView 					mImage1;
		private TextView 					mText1;
		private RelativeLayout				mLayout2;
		private ImageView 					mImage2;
		private TextView 					mText2;
		private RelativeLayout				mLayout3;
		private ImageView 					mImage3;
		private TextView 					mText3;
		private TextView 					mCount1;
		private TextView 					mCount2;
		private TextView 					mCount3;
		private UseType						mUseType;
		public GenreView(Context context, GenreLayoutView parentView, UseType useType) {
			super(context);
			mContext = context;
			mParentView = parentView;
			mUseType = useType;
			initChildView();
		}
		public void initChildView(){
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.challenge_genre_line,this);
			mLayout1 = (RelativeLayout)view.findViewById(R.id.challenge_category_icon_layout1);
			mImage1 = (ImageView)view.findViewById(R.id.challenge_category_icon_image1);
			mText1 = (TextView)view.findViewById(R.id.challenge_category_icon_title1);
			mCount1 = (TextView)view.findViewById(R.id.challenge_category_icon_count1);
			mLayout2 = (RelativeLayout)view.findViewById(R.id.challenge_category_icon_layout2);
			mImage2 = (ImageView)view.findViewById(R.id.challenge_category_icon_image2);
			mText2 = (TextView)view.findViewById(R.id.challenge_category_icon_title2);
			mCount2 = (TextView)view.findViewById(R.id.challenge_category_icon_count2);
			mLayout3 = (RelativeLayout)view.findViewById(R.id.challenge_category_icon_layout3);
			mImage3 = (ImageView)view.findViewById(R.id.challenge_category_icon_image3);
			mText3 = (TextView)view.findViewById(R.id.challenge_category_icon_title3);
			mCount3 = (TextView)view.findViewById(R.id.challenge_category_icon_count3);
			if(UseType.isNovelBlack(mUseType)){
				mLayout1.setBackgroundResource(R.color.article_cell_noread);
				mLayout2.setBackgroundResource(R.color.article_cell_noread);
				mLayout3.setBackgroundResource(R.color.article_cell_noread);
			}
		}

		public void addChildData(final CategoryVO vo){
			// A fourth or later call matches no case, so its data is ignored while mIndex still
			// grows; addSection never puts more than three categories into a row.
			switch(mIndex){
			case 1:
				fillContent(vo, mImage1, mText1, mCount1, mLayout1);
				break;
			case 2:
				fillContent(vo, mImage2, mText2, mCount2, mLayout2);
				break;
			case 3:
				fillContent(vo, mImage3, mText3, mCount3, mLayout3);
				break;
			}
			mIndex++;
		}
	
		private void fillContent(final CategoryVO vo, ImageView img, TextView txt, TextView count, RelativeLayout layout){
			if(vo == null){
			}
			else{
				// Because && binds tighter than ||, the icon loads unless genreNo is 0 in
				// NovelOfficialRanking or NovelChallenge; genreNo 0 in Challenge still loads its
				// icon.
				if(vo.genreNo != 0
						|| mUseType != UseType.NovelOfficialRanking && mUseType!=UseType.NovelChallenge){
					DefaultImageLoader.getInstance().displayImage(vo.genreIcon, img);
				}
				txt.setText(vo.genreName);
				if(UseType.isNovelWhite(mUseType)){
				}
				if(UseType.isNovelBlack(mUseType)){
				}
				// Both listeners may fire for one tap; the generation-aware one receives the
				// selector's code as it is at click time.
				layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mParentView.mGenreListener != null){
							mParentView.mGenreListener.onSelectGenre(vo);
						}
						if(mParentView.mGenreWithGenerationListener != null){
							mParentView.mGenreWithGenerationListener.onSelectGenre(vo, mParentView.mGenerationSection.getGenerationCode());
						}
					}
				});
				// The count text is hidden in every filled slot.
				count.setVisibility(GONE);
			}
		}
	}
	/**
	 * Full-width row for one Section1 category showing its icon, name and an optional description
	 * from CATEGORY_DESC.
	 */
	private static class GenreViewSection2 extends RelativeLayout{
		private Context						mContext;
		private GenreLayoutView				mParentView;
		private RelativeLayout 				mLayout;
		private ImageView 					mImage;
		private TextView 					mText;
		private TextView 					mDesc;
		private UseType						mUseType;
		
		public GenreViewSection2(Context context, GenreLayoutView parentView, CategoryVO vo, UseType useType) {
			super(context);
			mContext = context;
			mParentView = parentView;
			mUseType = useType;
			initChildView();
			// initChildView must run first because initData writes into the views it finds.
			initData(vo);
		}
		public void initChildView(){
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.challenge_genre_line2,this);
			mLayout = (RelativeLayout)view.findViewById(R.id.challenge_category_line_layout);
			mImage = (ImageView)view.findViewById(R.id.challenge_category_icon_image);
			mText = (TextView)view.findViewById(R.id.challenge_category_icon_title);
			mDesc = (TextView)view.findViewById(R.id.challenge_category_icon_desc);
		}

		public void initData(final CategoryVO vo){
			// A null category gets a white background and no click handler.
			if(vo == null){
				mLayout.setBackgroundResource(R.color.white);
			}
			else{
					DefaultImageLoader.getInstance().displayImage(vo.genreIcon, mImage);

				if(UseType.isNovelWhite(mUseType)){
				}
				if(UseType.isNovelBlack(mUseType)){
				}
				mLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mParentView.mGenreListener != null){
							mParentView.mGenreListener.onSelectGenre(vo);
						}
						if(mParentView.mGenreWithGenerationListener != null){
							mParentView.mGenreWithGenerationListener.onSelectGenre(vo, mParentView.mGenerationSection.getGenerationCode());
						}
					}
				});
				mText.setText(vo.genreName);
				// genreNo 19, for example, gives the middle-story description; an unmapped number
				// leaves mDesc as inflated.
				Integer text = CATEGORY_DESC.get(vo.genreNo);
				if(text != null){
					mDesc.setText(getResources().getString(text.intValue()));
				}
			}
		}
	}


	/**
	 * Section header that inflates a layout and shows the given text.
	 */
	private static class GenreHeaderView extends RelativeLayout{
		public GenreHeaderView(Context context, CharSequence text, UseType useType) {
			super(context);		
			init(text, useType);
		}
		private void init(CharSequence text, UseType useType){
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.challenge_genre_header,this);
			RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.challenge_genre_header_layout);
			TextView txt = (TextView)view.findViewById(R.id.challenge_genre_header_text);
			txt.setText(text);
			if(UseType.isNovelBlack(useType)){
				layout.setBackgroundResource(R.color.novel_tab_background);
				txt.setTextColor(getResources().getColor(R.color.novel_tab_text_off));
				
			}
		}
	}
}
